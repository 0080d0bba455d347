/*
 * Connects RateUsDialog's later, support, rating-bar and never views to its handler methods. The
 * constructor finds each required view, keeps it, and sets a debouncing click listener that calls
 * the matching method on target. unbind undoes this by clearing each listener and reference, and
 * it can succeed only once. The one-argument constructor searches the dialog window's decor view.
 */
package com.renvotra.gold.Dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class RateUsDialog_ViewBinding implements Unbinder {
  private RateUsDialog target;

  private View laterBtnView;

  private View supportBtnView;

  private View ratingBarAppView;

  private View neverBtnView;

  public RateUsDialog_ViewBinding(RateUsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public RateUsDialog_ViewBinding(final RateUsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the description names the bound
    // method in that error.
    view = Utils.findRequiredView(source, R.id.laterBtn, "method 'onLaterBtnClick'");
    laterBtnView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaterBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.supportBtn, "method 'onSupportBtnClick'");
    supportBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rating_bar_app, "method 'onRatingBarClick'");
    ratingBarAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRatingBarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.neverBtn, "method 'onNeverBtnClick'");
    neverBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNeverBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    laterBtnView.setOnClickListener(null);
    laterBtnView = null;
    supportBtnView.setOnClickListener(null);
    supportBtnView = null;
    ratingBarAppView.setOnClickListener(null);
    ratingBarAppView = null;
    neverBtnView.setOnClickListener(null);
    neverBtnView = null;
  }
}
