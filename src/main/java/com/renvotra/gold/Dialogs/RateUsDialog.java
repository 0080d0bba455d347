/*
 * Dialog whose buttons are wired by ButterKnife @OnClick methods. Never stores 0 and rating stores
 * 1 in RateUsPreferences. Every button dismisses the dialog, and rating and support then open
 * another app.
 */
package com.renvotra.gold.Dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Managers.LogcatHelper;
import com.renvotra.gold.Managers.RateUsPreferences;
import com.renvotra.gold.R;

/**
 * Asks the user to rate the app: rate (opens the store listing), write to support, later, or never.
 * Rating and never are remembered, so the prompt does not come back.
 */
public class RateUsDialog extends Dialog {

    public RateUsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rate_us);

        // Binding must follow setContentView, because the clicked views exist only after the
        // layout is inflated.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.laterBtn)
    void onLaterBtnClick() {
        dismiss();
    }

    @OnClick(R.id.neverBtn)
    void onNeverBtnClick() {
        RateUsPreferences.setRatingSelection(getContext(), 0);
        dismiss();
    }

    @OnClick(R.id.rating_bar_app)
    void onRatingBarClick() {
        RateUsPreferences.setRatingSelection(getContext(), 1);
        // Dismissed before the store is opened, so the dialog does not stay behind the store
        // screen.
        dismiss();
        openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
    }

    @OnClick(R.id.supportBtn)
    void onSupportBtnClick() {
        dismiss();
        openActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", LogcatHelper.SUPPORT_EMAIL, null)));
    }

    private void openActivity(Intent intent) {
        try {
            // A dialog's context need not be an Activity, and starting an activity from a
            // non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
