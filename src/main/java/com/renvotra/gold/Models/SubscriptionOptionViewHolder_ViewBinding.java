/*
 * Binds the view fields of SubscriptionOptionViewHolder and later clears them. The constructor
 * finds each view by id in the source view with findOptionalViewAsType, so a missing id leaves its
 * field null instead of failing. The text such as "field 'bullet'" names the field if the lookup
 * reports an error. unbind nulls every bound field once and refuses a second call.
 */
package com.renvotra.gold.Models;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class SubscriptionOptionViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private SubscriptionOptionViewHolder target;

  public SubscriptionOptionViewHolder_ViewBinding(SubscriptionOptionViewHolder target,
      View source) {
    this.target = target;

    target.bullet = Utils.findOptionalViewAsType(source, R.id.bullet, "field 'bullet'", ImageView.class);
    target.duration = Utils.findOptionalViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.cost = Utils.findOptionalViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    target.savings = Utils.findOptionalViewAsType(source, R.id.savings, "field 'savings'", TextView.class);
    target.details = Utils.findOptionalViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.contentContainer = Utils.findOptionalViewAsType(source, R.id.contentContainer, "field 'contentContainer'", LinearLayout.class);
    target.savingsContainer = Utils.findOptionalViewAsType(source, R.id.savingsContainer, "field 'savingsContainer'", RelativeLayout.class);
    target.savingsBg = Utils.findOptionalViewAsType(source, R.id.savingsBg, "field 'savingsBg'", ImageView.class);
    target.message1 = Utils.findOptionalViewAsType(source, R.id.message1, "field 'message1'", TextView.class);
    target.message2 = Utils.findOptionalViewAsType(source, R.id.message2, "field 'message2'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionOptionViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the holder even while the fields
    // are being nulled.
    this.target = null;

    target.bullet = null;
    target.duration = null;
    target.cost = null;
    target.savings = null;
    target.details = null;
    target.contentContainer = null;
    target.savingsContainer = null;
    target.savingsBg = null;
    target.message1 = null;
    target.message2 = null;
  }
}
