/*
 * ButterKnife binding that fills the spinner's label and checkbox fields from views found under a
 * source view. unbind nulls them again, and it may run only once.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class MediaFilesFilterSpinner_ViewBinding implements Unbinder {
    private MediaFilesFilterSpinner target;

    public MediaFilesFilterSpinner_ViewBinding(MediaFilesFilterSpinner target) {
        // The spinner inflates the picker row into itself, so the view is also the source for lookups.
        this(target, target);
    }

    public MediaFilesFilterSpinner_ViewBinding(MediaFilesFilterSpinner target, View source) {
        this.target = target;

        // Throws if the id is missing under the source or the view is not of the given class, so
        // the layout must define both ids.
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", ImageView.class);
    }

    @Override
    public void unbind() {
        MediaFilesFilterSpinner target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.checkbox = null;
    }
}
