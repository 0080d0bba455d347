/*
 * ButterKnife binding that sets the spinner's edit text, spinner and arrow fields from the source
 * view. unbind nulls the same three fields, and it works once per binding.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;

public class TextInputSpinner_ViewBinding implements Unbinder {
  private TextInputSpinner target;

  public TextInputSpinner_ViewBinding(TextInputSpinner target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another view type.
    target.editText = Utils.findRequiredViewAsType(source, R.id.textInputEditText, "field 'editText'", TextInputEditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    TextInputSpinner target = this.target;
    // Calling unbind twice throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.spinner = null;
    target.arrow = null;
  }
}
