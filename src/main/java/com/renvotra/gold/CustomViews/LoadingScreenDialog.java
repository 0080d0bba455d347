/*
 * A progress dialog with its own layout that the user cannot cancel; its message can be set before
 * or after the layout exists. setMessage stores the text in messageToSet, and onCreate applies it
 * once the TextView has been found. show builds a dialog through get and displays it only when the
 * context is not a finishing Activity.
 */
package com.renvotra.gold.CustomViews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class LoadingScreenDialog extends ProgressDialog {

    TextView message;

    String messageToSet = TranslationManager.getString(R.string.loading);

    public LoadingScreenDialog(Context context) {
        super(context, R.style.CompactDialogTheme);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_screen);

        message = findViewById(R.id.message);
        message.setText(messageToSet);
    }

    @Override
    public void setMessage(CharSequence msg) {
        // Kept so onCreate can apply it later; a null msg replaces the default loading text with
        // null.
        messageToSet = msg == null ? null : msg.toString();

        if (message != null)
            message.setText(msg);
    }

    public static LoadingScreenDialog show(Context context, CharSequence message) {
        LoadingScreenDialog dialog = get(context, message);

        try{
            boolean isValidContext = true;
            // Showing a dialog over a finishing Activity is skipped, any exception from show is
            // swallowed, and the dialog is returned whether or not it appeared.
            if (context instanceof Activity && ((Activity) context).isFinishing())
            {
                isValidContext = false;
            }

            if (isValidContext)
            {
                dialog.show();
            }
        } catch (Exception ignored) { }

        return dialog;
    }

    public static LoadingScreenDialog get(Context context, CharSequence message) {
        LoadingScreenDialog progress = new LoadingScreenDialog(context);
        progress.setMessage(message);

        return progress;
    }
}
