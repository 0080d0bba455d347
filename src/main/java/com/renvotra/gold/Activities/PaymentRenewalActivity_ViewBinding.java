/*
 * Binds fifteen views of PaymentRenewalActivity's layout to its fields by id through ButterKnife,
 * and clears those fields again in unbind; no listeners are attached.
 */
package com.renvotra.gold.Activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.SubscriptionOptionsListView;
import com.renvotra.gold.R;

public class PaymentRenewalActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so a repeated call can be detected.
   */
  private PaymentRenewalActivity target;

  public PaymentRenewalActivity_ViewBinding(PaymentRenewalActivity target) {
    // Searches from the window's decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentRenewalActivity_ViewBinding(PaymentRenewalActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted text names the field in that message; ids and field names can differ, e.g. daysLeft
    // is found by days_left_tv.
    target.siteDetailsTitle = Utils.findRequiredViewAsType(source, R.id.site_details_title, "field 'siteDetailsTitle'", TextView.class);
    target.billingDetailsRelative = Utils.findRequiredViewAsType(source, R.id.billing_details_relative, "field 'billingDetailsRelative'", LinearLayout.class);
    target.remainingText = Utils.findRequiredViewAsType(source, R.id.remaining, "field 'remainingText'", TextView.class);
    target.daysLeft = Utils.findRequiredViewAsType(source, R.id.days_left_tv, "field 'daysLeft'", TextView.class);
    target.renewalDate = Utils.findRequiredViewAsType(source, R.id.renewal_date, "field 'renewalDate'", TextView.class);
    target.choose_tv = Utils.findRequiredViewAsType(source, R.id.choose_tv, "field 'choose_tv'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'date'", TextView.class);
    target.payBtn = Utils.findRequiredViewAsType(source, R.id.payBtn, "field 'payBtn'", Button.class);
    target.subscriptionOptionsListView = Utils.findRequiredViewAsType(source, R.id.plans_lv, "field 'subscriptionOptionsListView'", SubscriptionOptionsListView.class);
    target.note_tv = Utils.findRequiredViewAsType(source, R.id.note_tv, "field 'note_tv'", TextView.class);
    // Typed only as ViewGroup, so any container class in the layout passes the type check.
    target.migrationOffer = Utils.findRequiredViewAsType(source, R.id.migrationOffer, "field 'migrationOffer'", ViewGroup.class);
    target.moTitle = Utils.findRequiredViewAsType(source, R.id.moTitle, "field 'moTitle'", TextView.class);
    target.moDetails = Utils.findRequiredViewAsType(source, R.id.moDetails, "field 'moDetails'", TextView.class);
    target.moDuration = Utils.findRequiredViewAsType(source, R.id.moDuration, "field 'moDuration'", TextView.class);
    target.moCost = Utils.findRequiredViewAsType(source, R.id.moCost, "field 'moCost'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentRenewalActivity target = this.target;
    // Calling unbind twice throws IllegalStateException rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With no listeners to detach, unbinding only nulls the fields so the activity releases its
    // views.
    target.siteDetailsTitle = null;
    target.billingDetailsRelative = null;
    target.remainingText = null;
    target.daysLeft = null;
    target.renewalDate = null;
    target.choose_tv = null;
    target.date = null;
    target.payBtn = null;
    target.subscriptionOptionsListView = null;
    target.note_tv = null;
    target.migrationOffer = null;
    target.moTitle = null;
    target.moDetails = null;
    target.moDuration = null;
    target.moCost = null;
  }
}
