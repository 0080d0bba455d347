/*
 * Looks up each view of UnlockPanelBillingDetailsActivity by id, stores it in the activity's
 * matching field, and attaches click listeners that forward to the activity's handlers. The
 * constructor throws if a required view is missing or has the wrong type. unbind reverses every
 * assignment and listener exactly once.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.TextInputSpinner;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;

public class UnlockPanelBillingDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already cleared.
   */
  private UnlockPanelBillingDetailsActivity target;

  /**
   * Views with listeners are kept so that unbind can detach those listeners.
   */
  private View countryClickView;

  private View submitBtnView;

  private View option1View;

  private View option2View;

  private View country2ClickView;

  public UnlockPanelBillingDetailsActivity_ViewBinding(UnlockPanelBillingDetailsActivity target) {
    // Uses the window's decor view as the search root, so the lookup spans the whole layout.
    this(target, target.getWindow().getDecorView());
  }

  public UnlockPanelBillingDetailsActivity_ViewBinding(final UnlockPanelBillingDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", TextInputEditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", TextInputEditText.class);
    target.address1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'address1'", TextInputEditText.class);
    target.address2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'address2'", TextInputEditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextInputEditText.class);
    target.zipCode = Utils.findRequiredViewAsType(source, R.id.zipCode, "field 'zipCode'", TextInputEditText.class);
    // One lookup serves both the field and the click target. This listener sits on the outer
    // country view, while initViews adds another one on its inner text widget.
    view = Utils.findRequiredView(source, R.id.country, "field 'country' and method 'onCountryClick'");
    target.country = Utils.castView(view, R.id.country, "field 'country'", TextInputSpinner.class);
    countryClickView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
    // handled, so a double tap does not open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
    target.companyName = Utils.findRequiredViewAsType(source, R.id.companyName, "field 'companyName'", TextInputEditText.class);
    target.vatNumber = Utils.findRequiredViewAsType(source, R.id.vatNumber, "field 'vatNumber'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onSubmitBtnClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    submitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitBtnClick();
      }
    });
    target.companyDetailsContainer = Utils.findRequiredViewAsType(source, R.id.companyDetailsContainer, "field 'companyDetailsContainer'", LinearLayout.class);
    // option1 and option2 share onOptionClick, which tells them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.option1, "field 'option1'");
    target.option1 = Utils.castView(view, R.id.option1, "field 'option1'", RelativeLayout.class);
    option1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option2, "field 'option2'");
    target.option2 = Utils.castView(view, R.id.option2, "field 'option2'", RelativeLayout.class);
    option2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.country2, "field 'country2' and method 'onCountryClick'");
    target.country2 = Utils.castView(view, R.id.country2, "field 'country2'", TextInputSpinner.class);
    country2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick(p0);
      }
    });
    target.euFlag = Utils.findRequiredViewAsType(source, R.id.euFlag, "field 'euFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    UnlockPanelBillingDetailsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstName = null;
    target.lastName = null;
    target.address1 = null;
    target.address2 = null;
    target.city = null;
    target.zipCode = null;
    target.country = null;
    target.companyName = null;
    target.vatNumber = null;
    target.submitBtn = null;
    target.companyDetailsContainer = null;
    target.option1 = null;
    target.option2 = null;
    target.country2 = null;
    target.euFlag = null;

    // Removing the listeners stops these views from keeping references to the activity after
    // unbind.
    countryClickView.setOnClickListener(null);
    countryClickView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    option1View.setOnClickListener(null);
    option1View = null;
    option2View.setOnClickListener(null);
    option2View = null;
    country2ClickView.setOnClickListener(null);
    country2ClickView = null;
  }
}
