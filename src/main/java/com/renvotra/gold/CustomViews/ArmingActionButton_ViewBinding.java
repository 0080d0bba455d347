/*
 * ButterKnife binding that fills ArmingActionButton's annotated child-view fields from a source
 * view and clears them again on unbind.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class ArmingActionButton_ViewBinding implements Unbinder {
  private ArmingActionButton target;

  /**
   * Uses the button itself as the view to search; this is the path ButterKnife.bind(this) in
   * ArmingActionButton.init takes.
   */
  public ArmingActionButton_ViewBinding(ArmingActionButton target) {
    this(target, target);
  }

  /**
   * Each lookup finds a child by id and casts it to the field's type. A missing or wrongly typed
   * view makes findRequiredViewAsType throw, with the quoted field description in its message.
   */
  public ArmingActionButton_ViewBinding(ArmingActionButton target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.labelOver = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.labelOver, "field 'labelOver'", TextView.class);
    target.labelUnder = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.labelUnder, "field 'labelUnder'", TextView.class);
    target.alarmInMemoryLabel = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.alarmInMemoryLabel, "field 'alarmInMemoryLabel'", TextView.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.image_container, "field 'imageContainer'", RelativeLayout.class);
    target.timerLabel = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.timerLabel, "field 'timerLabel'", TextView.class);
  }

  /**
   * Works only once: target is cleared before the fields, so a second call throws
   * IllegalStateException. All six bound fields are set to null.
   */
  @Override
  public void unbind() {
    ArmingActionButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.labelOver = null;
    target.labelUnder = null;
    target.alarmInMemoryLabel = null;
    target.imageContainer = null;
    target.timerLabel = null;
  }
}
