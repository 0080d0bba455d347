/*
 * Sets up a SimpleDialog with a single translated OK button: onShow relabels the positive button
 * and hides the negative and neutral ones, and any click handled by this listener dismisses the
 * dialog.
 */
package com.renvotra.gold.Fragments

import android.view.View

import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class OkDialogActionListener : SimpleDialog.OnActionListener {
    override fun onShow(dialog: SimpleDialog) {
        dialog.positiveButton.text = TranslationManager.getString(R.string.OK)

        dialog.negativeButton.visibility = View.GONE
        dialog.neutralButton.visibility = View.GONE
    }

    override fun onViewClick(dialog: SimpleDialog, v: View) {
        dialog.dismiss()
    }
}
