/*
 * Dialog that explains whether pet immunity is on or off by showing a matching title, HTML message
 * and animated image, and closes when its submit button is tapped.
 */
package com.renvotra.gold.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Managers.TranslationManager;

import ir.mahdi.mzip.R;

import pl.droidsonroids.gif.GifImageView;

public class PetImmunityDialog extends Dialog {

    @BindView(com.renvotra.gold.R.id.title)              TextView    title;
    @BindView(com.airbnb.lottie.R.id.message)            TextView    message;
    @BindView(com.renvotra.gold.R.id.submit_btn)          Button      submitBtn;
    /**
     * GifImageView plays the animated drawable chosen in show().
     */
    @BindView(R.id.image)                 GifImageView image;

    /**
     * Chooses between the on and off texts and image; it is read each time the dialog is shown.
     */
    boolean mContentOn = false;

    public PetImmunityDialog( Context context ){
        super( context );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( com.renvotra.gold.R.layout.dialog_pet_immunity );

        ButterKnife.bind(this);
    }

    public void show (boolean on) {
        // The flag is set before show(), because show() reads it to choose the content.
        mContentOn = on;
        show();
    }

    @Override
    public void show() {
        // Content is set after super.show(), because the first show runs onCreate, where the views
        // are bound; before that the fields are null.
        super.show();
        title.setText(TranslationManager.getString(mContentOn ? com.renvotra.gold.R.string.pet_immunity_dialog_title_on : com.renvotra.gold.R.string.pet_immunity_dialog_title_off));
        // The message string is parsed as HTML so its markup is rendered.
        message.setText(Html.fromHtml(TranslationManager.getString(mContentOn ? com.renvotra.gold.R.string.pet_immunity_dialog_message_on : com.renvotra.gold.R.string.pet_immunity_dialog_message_off)));
        image.setImageResource(mContentOn ? com.renvotra.gold.R.drawable.animation_pet_immunity_on : com.renvotra.gold.R.drawable.animation_pet_immunity_off);
    }

    @OnClick(com.renvotra.gold.R.id.submit_btn)
    void onSubmitBtnClick(){
        dismiss();
    }
}
