/*
 * Records the answer to a yes/no biometric-login prompt. onShow sets the positive button to an
 * uppercase yes, hides the negative button and sets the neutral button to no. onViewClick then
 * stores whether biometric login is enabled.
 */
package com.renvotra.gold.Activities

import android.view.View
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class BiometricSetupListener : SimpleDialog.OnActionListener {
    override fun onViewClick(dialog: SimpleDialog, view: View) {
        // Any view other than the positive button, including the neutral no button, turns
        // biometric login off.
        if (view == dialog.positiveButton) {
            GeneralSettingsManager.setBiometricLoginEnabled(view.context, true)
        } else {
            GeneralSettingsManager.setBiometricLoginEnabled(view.context, false)
        }
    }

    override fun onShow(dialog: SimpleDialog) {
        dialog.positiveButton.text = TranslationManager.getString(R.string.YES)?.uppercase()
        dialog.negativeButton.visibility = View.GONE
        dialog.neutralButton.text = TranslationManager.getString(R.string.No)?.uppercase()
    }
}
