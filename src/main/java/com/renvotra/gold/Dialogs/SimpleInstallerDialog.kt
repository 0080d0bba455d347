/*
 * Restyles the SimpleDialog buttons for installers after the base show() has built and filled
 * them.
 */
package com.renvotra.gold.Dialogs

import android.content.Context

import androidx.core.content.ContextCompat

import com.renvotra.gold.R

class SimpleInstallerDialog(context: Context) : SimpleDialog(context) {

    override fun show() {
        // This must come first, because the button getters throw until the base show() creates the
        // views.
        super.show()
        // apply styles for the buttons
        val buttonStates = ContextCompat.getColorStateList(
            context,
            R.color.installer_list_item_progress
        )
        positiveButton?.backgroundTintList = buttonStates
        negativeButton?.backgroundTintList = buttonStates
        neutralButton?.setBackgroundResource(R.drawable.btn_installer_neutral)
        neutralButton?.setTextColor(buttonStates)
    }

}
