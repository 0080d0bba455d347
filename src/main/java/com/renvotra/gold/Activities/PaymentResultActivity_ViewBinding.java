/*
 * Connects PaymentResultActivity's annotated fields to views in its layout and routes submit
 * button clicks to onSubmitBtnPressed. The constructor looks up each view by id, and unbind later
 * clears those fields and the click listener. Binding must happen after the layout is set, and
 * unbind may run only once.
 */
package com.renvotra.gold.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentResultActivity_ViewBinding implements Unbinder {
  private PaymentResultActivity target;

  /**
   * Holds the submit button so unbind can detach its click listener.
   */
  private View view2131363380;

  public PaymentResultActivity_ViewBinding(PaymentResultActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentResultActivity_ViewBinding(final PaymentResultActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of another type fails here instead of leaving a null field.
    target.mMainImage = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.mainImage, "field 'mMainImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMessage1 = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.message1, "field 'mMessage1'", TextView.class);
    target.mMessage2 = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.message2, "field 'mMessage2'", TextView.class);
    target.mMessage3 = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.message3, "field 'mMessage3'", TextView.class);
    view = Utils.findRequiredView(source, com.renvotra.gold.R.id.submitBtn, "field 'mSubmitBtn' and method 'onSubmitBtnPressed'");
    target.mSubmitBtn = Utils.castView(view, com.renvotra.gold.R.id.submitBtn, "field 'mSubmitBtn'", Button.class);
    view2131363380 = view;
    // The debouncing listener keeps a rapid double tap from running onSubmitBtnPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitBtnPressed();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentResultActivity target = this.target;
    // Clearing target first makes a second unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainImage = null;
    target.mTitle = null;
    target.mMessage1 = null;
    target.mMessage2 = null;
    target.mMessage3 = null;
    target.mSubmitBtn = null;

    view2131363380.setOnClickListener(null);
    view2131363380 = null;
  }
}
