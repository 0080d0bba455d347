/*
 * Click handler that dismisses the given YesNoDialog when the view is tapped.
 */
package com.renvotra.gold.Adapters

import android.view.View

import com.renvotra.gold.Dialogs.YesNoDialog

class DialogDismissListener(private val dialog: YesNoDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
