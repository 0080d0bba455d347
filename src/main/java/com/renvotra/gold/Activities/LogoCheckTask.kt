/*
 * Exposes SitesListActivity.checkIfLogoShouldDisplayed as a suspend run call for coroutines.
 */
package com.renvotra.gold.Activities

internal class LogoCheckTask(private val activity: SitesListActivity) {
    suspend fun run() {
        activity.checkIfLogoShouldDisplayed()
    }
}
