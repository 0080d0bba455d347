/*
 * Connects the sheet's annotated fields and click handlers to views found under a given root view,
 * and undoes this in unbind. The constructor finds each required view by id and assigns it to the
 * target's field. For the label and the two buttons it installs a DebouncingOnClickListener that
 * calls the matching target method. Those three views are kept in fields so unbind can remove
 * their listeners.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class MediaFilesDownloadConfirmationSheet_ViewBinding implements Unbinder {
  private MediaFilesDownloadConfirmationSheet target;

  private View view2131362157;

  private View view2131362985;

  private View view2131362770;

  public MediaFilesDownloadConfirmationSheet_ViewBinding(
      final MediaFilesDownloadConfirmationSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type, and the
    // description string goes into that error.
    target.message1 = Utils.findRequiredViewAsType(source, R.id.message1, "field 'message1'", TextView.class);
    target.message2 = Utils.findRequiredViewAsType(source, R.id.message2, "field 'message2'", TextView.class);
    target.checkboxContainer = Utils.findRequiredViewAsType(source, R.id.checkboxContainer, "field 'checkboxContainer'", LinearLayout.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.checkboxLabel, "field 'checkboxLabel' and method 'onCheckboxLabelClick'");
    target.checkboxLabel = Utils.castView(view, R.id.checkboxLabel, "field 'checkboxLabel'", TextView.class);
    view2131362157 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // frame, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckboxLabelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.positiveBtn, "field 'positiveBtn' and method 'onPositiveBtnClick'");
    target.positiveBtn = Utils.castView(view, R.id.positiveBtn, "field 'positiveBtn'", Button.class);
    view2131362985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.negativeBtn, "field 'negativeBtn' and method 'onNegativeBtnClick'");
    target.negativeBtn = Utils.castView(view, R.id.negativeBtn, "field 'negativeBtn'", Button.class);
    view2131362770 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    MediaFilesDownloadConfirmationSheet target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message1 = null;
    target.message2 = null;
    target.checkboxContainer = null;
    target.checkbox = null;
    target.checkboxLabel = null;
    target.positiveBtn = null;
    target.negativeBtn = null;

    // Each listener is removed before its view reference is dropped, so those views no longer call
    // into the sheet.
    view2131362157.setOnClickListener(null);
    view2131362157 = null;
    view2131362985.setOnClickListener(null);
    view2131362985 = null;
    view2131362770.setOnClickListener(null);
    view2131362770 = null;
  }
}
