/*
 * Binds and unbinds the view fields of RingtonesListItemViewHolder. The constructor looks up each
 * id in the source view and stores the result on the target, leaving a field null when that view
 * is absent. unbind clears the same fields and may run only once per binding.
 */
package com.renvotra.gold.Models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class RingtonesListItemViewHolder_ViewBinding implements Unbinder {
  private RingtonesListItemViewHolder target;

  public RingtonesListItemViewHolder_ViewBinding(RingtonesListItemViewHolder target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when the id is absent, and otherwise casts the found
    // view to the given class.
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.details = Utils.findOptionalViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.switchBtn = Utils.findOptionalViewAsType(source, R.id.switchBtn, "field 'switchBtn'", CheckBox.class);
    target.disclosure = Utils.findOptionalViewAsType(source, R.id.disclosure, "field 'disclosure'", ImageView.class);
    target.checkmark = Utils.findOptionalViewAsType(source, R.id.checkmark, "field 'checkmark'", ImageView.class);
    // The separators are plain View, so findViewById needs no cast, and a missing id still yields
    // null.
    target.separatorShort = source.findViewById(R.id.separatorShort);
    target.separatorLong = source.findViewById(R.id.separatorLong);
    target.contentContainer = Utils.findOptionalViewAsType(source, R.id.contentContainer, "field 'contentContainer'", RelativeLayout.class);
    target.playBtn = Utils.findOptionalViewAsType(source, R.id.playBtn, "field 'playBtn'", ImageButton.class);
    target.switchBtn2 = Utils.findOptionalViewAsType(source, R.id.switchBtn2, "field 'switchBtn2'", CheckBox.class);
    target.alwaysOnLabel = Utils.findOptionalViewAsType(source, R.id.alwaysOnLabel, "field 'alwaysOnLabel'", TextView.class);
    target.switchBtnContainer = Utils.findOptionalViewAsType(source, R.id.switchBtnContainer, "field 'switchBtnContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    RingtonesListItemViewHolder target = this.target;
    // A second unbind throws instead of quietly clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so this binding holds no reference to
    // the holder afterwards.
    this.target = null;

    target.name = null;
    target.details = null;
    target.switchBtn = null;
    target.disclosure = null;
    target.checkmark = null;
    target.separatorShort = null;
    target.separatorLong = null;
    target.contentContainer = null;
    target.playBtn = null;
    target.switchBtn2 = null;
    target.alwaysOnLabel = null;
    target.switchBtnContainer = null;
  }
}
