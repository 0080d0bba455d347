/*
 * Fills the three view fields of an OnOffSwitch by looking up their ids under a source view, and
 * clears them again on unbind.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.mahdi.mzip.R;

public class OnOffSwitch_ViewBinding implements Unbinder {
    private OnOffSwitch target;

    public OnOffSwitch_ViewBinding(OnOffSwitch target) {
        // With a single argument, the switch itself is used as the view to search.
        this(target, target);
    }

    public OnOffSwitch_ViewBinding(OnOffSwitch target, View source) {
        this.target = target;

        // Each lookup requires the view to exist and to be of the given type; the quoted text
        // names the field in the error raised when it does not.
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        target.labelOn = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.labelOn, "field 'labelOn'", TextView.class);
        target.labelOff = Utils.findRequiredViewAsType(source, com.renvotra.gold.R.id.labelOff, "field 'labelOff'", TextView.class);
    }

    @Override
    public void unbind() {
        OnOffSwitch target = this.target;
        // A second unbind throws, because target is set to null after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkbox = null;
        target.labelOn = null;
        target.labelOff = null;
    }
}
