/*
 * A dialog that fills its title and message from TranslationManager when shown and hides its
 * image. Each of its two buttons records a choice through
 * GeneralSettingsManager.setPgmTabDialogDisplayStatus and then closes it: 1 for the later button
 * and 2 for the stop button. ButterKnife binds the views in onCreate, so the fields are usable
 * only after the dialog has been created.
 */
package com.renvotra.gold.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifImageView;

public class PgmWidgetAvailableDialog extends Dialog {
    @BindView(R.id.title) TextView title;
    @BindView(R.id.message) TextView message;
    @BindView(R.id.image) GifImageView image;
    @BindView(R.id.laterBtn) Button laterBtn;

    /**
     * Set by show(boolean) before the dialog is displayed.
     */
    boolean mContentOn = false;

    public PgmWidgetAvailableDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pgm_widget_available);
        ButterKnife.bind(this);
    }

    public void show(boolean contentOn){
        mContentOn = contentOn;
        show();
    }

    @Override
    public void show() {
        // super.show() must come first, because on the first show it creates the dialog, which
        // runs onCreate and binds title, message and image; before that those fields are null.
        super.show();
        title.setText(TranslationManager.getString(R.string.pgm_widget_dialog_title));
        message.setText(TranslationManager.getString(R.string.pgm_widget_dialog_message));

        image.setVisibility(View.GONE);
    }

    @OnClick(R.id.laterBtn)
    void onLaterBtnClick(){
        // Status values are 1 for the later button and 2 for the stop button; what each value
        // means is decided inside GeneralSettingsManager.
        GeneralSettingsManager.setPgmTabDialogDisplayStatus(getContext(), 1);
        dismiss();
    }

    @OnClick(R.id.stopBtn)
    void onStopBtnClick(){
        GeneralSettingsManager.setPgmTabDialogDisplayStatus(getContext(), 2);
        dismiss();
    }
}
