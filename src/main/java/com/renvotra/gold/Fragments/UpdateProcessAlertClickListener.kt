/*
 * Click handler that dismisses the installer yes/no dialog it was built with.
 */
package com.renvotra.gold.Fragments

import android.view.View
import com.renvotra.gold.Dialogs.YesNoInstallerDialog

class UpdateProcessAlertClickListener(val dialog: YesNoInstallerDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
