/*
 * Callbacks through which the serial-number list reports validity changes and added entries.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel

interface UnlockPanelListener {
    fun onSerialNumbersValidationChange(isValid: Boolean)

    fun onAddedPanelSN()
}
