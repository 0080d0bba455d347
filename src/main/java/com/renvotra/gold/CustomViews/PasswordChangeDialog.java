/*
 * Dialog that asks for a masked text value under a caller-given title and hands it to a listener
 * on save. The listener's return value decides whether the dialog closes; cancel always closes it.
 */
package com.renvotra.gold.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotra.gold.R;

public class PasswordChangeDialog extends Dialog {

    TextView mTitle;
    Button mCancelBtn, mSaveBtn;
    EditText mInput;

    String label;
    OnFinishListener mOnFinishListener;

    public PasswordChangeDialog(Context context, String label, OnFinishListener listener){
        super(context, R.style.CompactDialogTheme);
        this.label = label;
        this.mOnFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses a configuration layout; only its label, text box and two buttons are looked up
        // here.
        setContentView(R.layout.dialog_cam_configuration);

        mCancelBtn = (Button)findViewById(R.id.modify_CancelBtn);
        mSaveBtn = (Button)findViewById(R.id.modify_SaveBtn);
        mTitle = (TextView)findViewById(R.id.category_label);
        mInput = (EditText)findViewById(R.id.category_textbox);

        mTitle.setText(label);
        // Password variation masks the typed characters.
        mInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean dlgBool = true;
                // The listener gets the field's text and returns true to close the dialog;
                // returning false keeps it open. With no listener, save closes the dialog.
                if (mOnFinishListener!=null) dlgBool= mOnFinishListener.onFinish(PasswordChangeDialog.this,mInput.getText());
                if (dlgBool)  dismiss();
            }
        });
    }

    public interface OnFinishListener {
        boolean onFinish(PasswordChangeDialog dialog, CharSequence input);
    }

}
