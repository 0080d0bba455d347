/*
 * A bottom sheet with two messages, a checkbox and yes/no buttons, whose outcome goes to one
 * OnDisplayListener. setupDialog inflates the layout and binds the fields with ButterKnife. It
 * also hooks a callback that dismisses the sheet once it is dragged hidden, and then calls
 * onDisplay. Either button closes the sheet before it notifies the listener, and onDismiss is
 * forwarded whenever the dialog is dismissed.
 */
package com.renvotra.gold.CustomViews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvotra.gold.Managers.TranslationManager;

import com.renvotra.gold.R;

public class MediaFilesDownloadConfirmationSheet extends BottomSheetDialogFragment {

    @BindView(R.id.message1)
    public TextView message1;

    @BindView(R.id.message2)
    public TextView message2;

    @BindView(R.id.checkboxContainer)
    public LinearLayout checkboxContainer;

    @BindView(R.id.checkbox)
    public CheckBox checkbox;

    @BindView(R.id.checkboxLabel)
    public TextView checkboxLabel;

    @BindView(R.id.positiveBtn)
    public Button positiveBtn;

    @BindView(R.id.negativeBtn)
    public Button negativeBtn;

    OnDisplayListener mOnDisplayListener;

    public MediaFilesDownloadConfirmationSheet() {
        // Required empty public constructor
    }

    public static MediaFilesDownloadConfirmationSheet newInstance() {
        MediaFilesDownloadConfirmationSheet fragment = new MediaFilesDownloadConfirmationSheet();
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.view_media_files_download_confirmation_sheet, null);
        ButterKnife.bind(this, contentView);

        dialog.setContentView(contentView);

        // The content view's parent is the sheet container inside a CoordinatorLayout, so its
        // layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Only the negative label is translated here; the other texts come from the layout unless
        // changed through the public fields.
        negativeBtn.setText(TranslationManager.getString(R.string.No));

        // Called after binding, so the listener can already use the public view fields.
        if (mOnDisplayListener != null)
            mOnDisplayListener.onDisplay();
    }

    public void close()
    {
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnDisplayListener != null)
            mOnDisplayListener.onDismiss();
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet fully down dismisses the fragment, which also reaches onDismiss.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @OnClick(R.id.positiveBtn)
    void onPositiveBtnClick() {
        // The sheet is closed before the listener hears of the click.
        close();

        if (mOnDisplayListener != null)
            mOnDisplayListener.onPositiveBtnClick();
    }

    @OnClick(R.id.negativeBtn)
    void onNegativeBtnClick() {
        close();

        if (mOnDisplayListener != null)
            mOnDisplayListener.onNegativeBtnClick();
    }

    @OnClick(R.id.checkboxLabel)
    void onCheckboxLabelClick() {
        // A tap on the label toggles the checkbox through its own click handling.
        checkbox.performClick();
    }

    /**
     * Has to be set before the dialog is set up, or onDisplay is not called for that showing.
     */
    public void setOnDisplayListener(OnDisplayListener listener)
    {
        mOnDisplayListener = listener;
    }

    /**
     * Callbacks are onDisplay after setup, one button callback per press, and onDismiss on each
     * dismissal.
     */
    public interface OnDisplayListener
    {
        public void onDisplay();
        public void onPositiveBtnClick();
        public void onNegativeBtnClick();
        public void onDismiss();
    }
}
