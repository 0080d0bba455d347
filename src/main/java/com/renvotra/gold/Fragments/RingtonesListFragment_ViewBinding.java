/*
 * Wires the fragment's ringtonesList field to the view with id ringtoneList in the inflated
 * layout, failing at bind time if that view is missing or of another type, and clears the field on
 * unbind.
 */
package com.renvotra.gold.Fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.RingtonesListView;
import com.renvotra.gold.R;

public class RingtonesListFragment_ViewBinding implements Unbinder {
  private RingtonesListFragment target;

  public RingtonesListFragment_ViewBinding(RingtonesListFragment target, View source) {
    this.target = target;

    target.ringtonesList = Utils.findRequiredViewAsType(source, R.id.ringtoneList, "field 'ringtonesList'", RingtonesListView.class);
  }

  @Override
  public void unbind() {
    RingtonesListFragment target = this.target;
    // Unbinding works once: the target is cleared before the field, so a second call throws
    // instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ringtonesList = null;
  }
}
