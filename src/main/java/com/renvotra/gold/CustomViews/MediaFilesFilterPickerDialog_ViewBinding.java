/*
 * Fills the picker dialog's view fields and click handlers by resource id, and clears them again
 * on unbind. Lookups run in the view passed in, by default the window's decor view, and the
 * required-view helpers throw if an id is missing or the view has the wrong type. The two
 * clickable views are kept in fields so unbind can remove their listeners.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

public class MediaFilesFilterPickerDialog_ViewBinding implements Unbinder {
    private MediaFilesFilterPickerDialog target;

    private View contentContainerView;
    private View submitBtnView;

    public MediaFilesFilterPickerDialog_ViewBinding(MediaFilesFilterPickerDialog target) {
        // Searches the whole dialog window, so it only finds views after setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    public MediaFilesFilterPickerDialog_ViewBinding(final MediaFilesFilterPickerDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.contentContainer, "field 'contentContainer' and method 'onContentContainerClick'");
        target.contentContainer = Utils.castView(view, R.id.contentContainer, "field 'contentContainer'", LinearLayout.class);
        contentContainerView = view;
        // A debouncing listener, so rapid repeated taps do not each call the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContentContainerClick();
            }
        });
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", ImageView.class);
        target.mainList = Utils.findRequiredViewAsType(source, R.id.mainList, "field 'mainList'", ListView.class);
        view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onSubmitBtnClick'");
        target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
        submitBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        MediaFilesFilterPickerDialog target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentContainer = null;
        target.indicator = null;
        target.mainList = null;
        target.submitBtn = null;

        // The listeners refer to the dialog, so they are removed along with the field references.
        contentContainerView.setOnClickListener(null);
        contentContainerView = null;
        submitBtnView.setOnClickListener(null);
        submitBtnView = null;
    }
}
