/*
 * Connects CameraThumbnailViewHolder's @BindView fields and its @OnClick handler to views in the
 * row layout, and undoes that in unbind. The constructor looks up each id in source and casts the
 * view to the field's type, failing if a view is missing or of the wrong type. The
 * previewContainer click goes through a listener that filters rapid repeat clicks before calling
 * onPreviewContainerClick. unbind may run only once: it nulls every bound field and detaches the
 * click listener, and a second call throws.
 */
package com.renvotra.gold.Models;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifTextView;

public class CameraThumbnailViewHolder_ViewBinding implements Unbinder {

    private CameraThumbnailViewHolder target;
    /**
     * Kept so that unbind can remove the click listener from the same view it was set on.
     */
    private View previewContainerView;

    public CameraThumbnailViewHolder_ViewBinding(final CameraThumbnailViewHolder target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler method, and it appears in the error
        // raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.previewContainer, "field 'previewContainer' and method 'onPreviewContainerClick'");
        target.previewContainer = Utils.castView(view, R.id.previewContainer, "field 'previewContainer'", RelativeLayout.class);
        previewContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviewContainerClick();
            }
        });
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
        target.blinker = Utils.findRequiredViewAsType(source, R.id.blinker, "field 'blinker'", ImageView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", GifTextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.cameraName = Utils.findRequiredViewAsType(source, R.id.cameraName, "field 'cameraName'", TextView.class);
        target.rotSwitch = Utils.findRequiredViewAsType(source, R.id.rotSwitch, "field 'rotSwitch'", OnOffSwitch.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottomContainer, "field 'bottomContainer'", RelativeLayout.class);
        target.rotSwitchContainer = Utils.findRequiredViewAsType(source, R.id.rotSwitchContainer, "field 'rotSwitchContainer'", RelativeLayout.class);
        target.blockedContainer = Utils.findRequiredViewAsType(source, R.id.blockedContainer, "field 'blockedContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CameraThumbnailViewHolder target = this.target;
        // target is nulled on the first unbind, so this guard makes a repeat call fail loudly.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.previewContainer = null;
        target.preview = null;
        target.blinker = null;
        target.progress = null;
        target.message = null;
        target.cameraName = null;
        target.rotSwitch = null;
        target.bottomContainer = null;
        target.rotSwitchContainer = null;
        target.blockedContainer = null;

        // This runs after the fields are cleared because it uses the kept view, not
        // target.previewContainer.
        previewContainerView.setOnClickListener(null);
        previewContainerView = null;
    }
}
