package com.renvotra.gold.Activities

import android.content.DialogInterface
import android.view.View

/**
 * Confirm-dialog click handler. Marks that changes were made, then
 * forwards to the listener the caller passed in, with the clicked view.
 */
internal class EditSiteConfirmClick(
    private val mListener: View.OnClickListener,
    private val mView: View
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The flag is set before the listener runs, so it is recorded even if the listener throws.
        EditSiteActivity.changesMade[0] = true
        mListener.onClick(mView)
    }
}
