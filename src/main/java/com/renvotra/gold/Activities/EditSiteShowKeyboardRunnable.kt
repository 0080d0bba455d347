package com.renvotra.gold.Activities

import android.view.View

/** Shows the keyboard for the modify dialog's edit text. */
internal class EditSiteShowKeyboardRunnable(private val mModifyShowListener: EditSiteModifyShowListener) : Runnable {

    override fun run() {
        // The edit text is read when this runs, not when it was posted, and may be null.
        mModifyShowListener.activity.showKeyboard(mModifyShowListener.activity.modifyDialogEdit as View?)
    }
}
