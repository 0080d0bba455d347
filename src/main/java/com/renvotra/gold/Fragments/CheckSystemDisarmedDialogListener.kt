/*
 * Sets up a simple dialog as a single-button notice. On show it labels the positive button with
 * the translated OK text and hides the negative and neutral buttons, and view clicks do nothing.
 */
package com.renvotra.gold.Fragments

import android.view.View
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class CheckSystemDisarmedDialogListener : SimpleDialog.OnActionListener {
    override fun onViewClick(dialog: SimpleDialog, view: View) {
    }

    override fun onShow(dialog: SimpleDialog) {
        dialog.positiveButton.text = TranslationManager
                                .getString(R.string.OK)
        dialog.negativeButton.visibility = View.GONE
        dialog.neutralButton.visibility = View.GONE
    }
}
