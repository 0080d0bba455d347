/*
 * Builds the navigation action that takes the login screen to the installer site list; the action
 * carries no arguments.
 */
package com.renvotra.gold.installerAccess.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.renvotra.gold.R

class InstallerAccessLoginFragmentDirections private constructor() {
    companion object {
        fun actionInstallerAccessLoginFragmentToInstallerAccessSiteListHolderFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_installerAccessLoginFragment_to_installerAccessSiteListHolderFragment)
    }
}
