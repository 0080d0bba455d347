/*
 * Connects a TextInputEditText to its child views by looking up and casting the required views and
 * assigning them to its fields. A debounced click listener on the layout calls
 * onTextInputLayoutClick. unbind clears the fields and the listener, and it may run only once.
 */
package com.renvotra.gold.customs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.renvotra.gold.R;

public class TextInputEditText_ViewBinding implements Unbinder {
    private TextInputEditText target;
    private View view7f0a0673;

    public TextInputEditText_ViewBinding(TextInputEditText target) {
        // The view serves as its own source, since it inflates its layout into itself.
        this(target, target);
    }

    public TextInputEditText_ViewBinding(final TextInputEditText target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.textInputLayout, "field 'textInputLayout' and method 'onTextInputLayoutClick'");
        target.textInputLayout = Utils.castView(view, R.id.textInputLayout, "field 'textInputLayout'", TextInputLayout.class);
        // The layout view is kept so that unbind can detach its click listener later.
        view7f0a0673 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextInputLayoutClick();
            }
        });
        target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", com.google.android.material.textfield.TextInputEditText.class);
    }

    @Override
    public void unbind() {
        TextInputEditText target = this.target;
        // Setting target to null marks this binding as spent, so a second unbind throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textInputLayout = null;
        target.editText = null;

        view7f0a0673.setOnClickListener(null);
        view7f0a0673 = null;
    }
}
