/*
 * Click handler that cancels the given framework AlertDialog, not the AppCompat one, when tapped.
 */
package com.renvotra.gold.Adapters

import android.app.AlertDialog
import android.view.View

class ResumeInstallationCancelListener(private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.cancel()
    }
}
