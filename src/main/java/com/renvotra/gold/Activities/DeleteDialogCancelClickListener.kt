/*
 * Closes the delete confirmation dialog when its cancel control is clicked, with no other effect.
 */
package com.renvotra.gold.Activities

import android.view.View
import com.renvotra.gold.Dialogs.YesNoDialog

class DeleteDialogCancelClickListener(private val deleteDialog: YesNoDialog) : View.OnClickListener {
    override fun onClick(v: View) = deleteDialog.dismiss()
}
