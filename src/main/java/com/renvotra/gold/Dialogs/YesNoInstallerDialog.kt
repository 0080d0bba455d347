package com.renvotra.gold.Dialogs

import android.content.Context
import android.widget.Button

import androidx.core.content.ContextCompat

import com.renvotra.gold.R

/**
 * YesNoDialog in the installer's colours, as SimpleInstallerDialog is to SimpleDialog.
 */
class YesNoInstallerDialog(context: Context, title: String, message: String) : YesNoDialog(context, title, message) {

    override fun show() {
        super.show()
        val buttonStates = ContextCompat.getColorStateList(context, R.color.installer_list_item_progress)
        findViewById<Button>(R.id.yes_no_dialog_positive_button).backgroundTintList = buttonStates
        findViewById<Button>(R.id.yes_no_dialog_negative_button).backgroundTintList = buttonStates
    }
}
