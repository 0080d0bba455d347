package com.renvotra.gold.Activities

import android.content.DialogInterface

/** Cancels the dialog with no further side effect. */
internal object EditSiteCancelClick : DialogInterface.OnClickListener {

    /**
     * Cancelling, unlike dismissing, also fires the dialog's cancel listener if one is set.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
