package com.renvotra.gold.Activities

import android.app.Dialog
import android.view.View

/**
 * Listener that dismisses given dialog
 *
 */
internal class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {

    /**
     * Closes the dialog on any click; the clicked view is ignored.
     */
    override fun onClick(v: View) {
        dialog.dismiss()
    }
} // DismissDialogListener
