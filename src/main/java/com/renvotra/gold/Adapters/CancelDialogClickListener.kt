/*
 * Click handler that cancels the given AppCompat dialog whenever the attached view is tapped.
 */
package com.renvotra.gold.Adapters

import android.view.View

import androidx.appcompat.app.AlertDialog

class CancelDialogClickListener(private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.cancel()
    }
}
