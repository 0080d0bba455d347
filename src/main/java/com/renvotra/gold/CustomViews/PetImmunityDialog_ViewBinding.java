/*
 * Binds a PetImmunityDialog's title, message, image and submit button by id from its window, and
 * sends submit clicks to onSubmitBtnClick. Unbind clears the fields and removes the click
 * listener.
 */
package com.renvotra.gold.CustomViews;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvotra.gold.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.droidsonroids.gif.GifImageView;

public class PetImmunityDialog_ViewBinding implements Unbinder {
    private PetImmunityDialog target;

    private View submitBtnView;

    public PetImmunityDialog_ViewBinding(PetImmunityDialog target) {
        // The window's decor view is the search root, since the dialog's content lies inside it.
        this(target, target.getWindow().getDecorView());
    }

    public PetImmunityDialog_ViewBinding(final PetImmunityDialog target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, com.airbnb.lottie.R.id.message, "field 'message'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, ir.mahdi.mzip.R.id.image, "field 'image'", GifImageView.class);
        // The submit button is found first as a plain View, then cast, so the same view object can
        // both fill the field and receive the click listener.
        view = Utils.findRequiredView(source, com.renvotra.gold.R.id.submit_btn, "field 'submitBtn' and method 'onSubmitBtnClick'");
        target.submitBtn = Utils.castView(view, com.renvotra.gold.R.id.submit_btn, "field 'submitBtn'", Button.class);
        submitBtnView = view;
        // The debouncing listener ignores a second tap that arrives right after the first, so
        // dismiss runs once per tap burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        PetImmunityDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.message = null;
        target.image = null;
        target.submitBtn = null;

        // The listener is removed so the button no longer holds a reference to the dialog after
        // unbinding.
        submitBtnView.setOnClickListener(null);
        submitBtnView = null;
    }
}
