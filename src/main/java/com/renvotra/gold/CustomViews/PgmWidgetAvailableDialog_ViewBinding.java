/*
 * Connects PgmWidgetAvailableDialog to its layout for ButterKnife.bind(this). It finds each view
 * by id, assigns it to the dialog's fields, and routes clicks on the later and stop buttons to the
 * dialog's handlers. The one-argument constructor searches the dialog window's decor view, so the
 * content view must already be set. unbind undoes all of this once and throws if it is called
 * again.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifImageView;

public class PgmWidgetAvailableDialog_ViewBinding implements Unbinder {
    private PgmWidgetAvailableDialog target;

    private View laterBtnView;
    private View stopBtnView;

    public PgmWidgetAvailableDialog_ViewBinding(PgmWidgetAvailableDialog target){
        // The window's decor view is the search root, so setContentView in onCreate has to run
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    public PgmWidgetAvailableDialog_ViewBinding(final PgmWidgetAvailableDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted string names the field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", GifImageView.class);

        View view = Utils.findRequiredView(source, R.id.laterBtn, "field 'laterBtn' and method 'onLaterBtnClick'");
        target.laterBtn = Utils.castView(view, R.id.laterBtn, "field 'laterBtn'", Button.class);
        laterBtnView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap runs onLaterBtnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLaterBtnClick();
            }
        });


        // The stop button has no field on the dialog, so only its view is kept here, so that its
        // listener can be cleared in unbind.
        view = Utils.findRequiredView(source, R.id.stopBtn, "method 'onStopBtnClick'");
        stopBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStopBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        PgmWidgetAvailableDialog target = this.target;
        // target also serves as the bound flag: it is nulled before anything else, so a second
        // unbind fails here instead of acting on cleared fields.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.message = null;
        target.image = null;
        target.laterBtn = null;

        // Removing the listeners stops the views from holding the anonymous classes that reference
        // the dialog.
        laterBtnView.setOnClickListener(null);
        laterBtnView = null;
        stopBtnView.setOnClickListener(null);
        stopBtnView = null;
    }
}
