package com.renvotra.gold.Activities

import android.app.Dialog
import android.view.View

/** Dismiss the change-site dialog with no further side effect. */
internal class EditSiteDismissClick(private val mChangeSiteDialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Dismiss, unlike cancel, does not fire the dialog's cancel listener.
        mChangeSiteDialog.dismiss()
    }
}
