package com.renvotra.gold.Activities

import android.content.DialogInterface

/**
 * Show-listener that posts a keyboard pop-up onto the modify dialog's
 * edit text, if there is one.
 */
internal class EditSiteModifyShowListener(val activity: EditSiteActivity) :
    DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // It is read once into a local, so the null check and the post use the same reference.
        val modifyDialogEdit = activity.modifyDialogEdit
        if (modifyDialogEdit != null) {
            // Posting queues the keyboard request on the view's message queue, so it runs after
            // the dialog has finished showing.
            modifyDialogEdit.post(EditSiteShowKeyboardRunnable(this))
        }
    }
}
