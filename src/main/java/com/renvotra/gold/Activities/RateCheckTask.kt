/*
 * Exposes SitesListActivity.checkIfNeedToRate as a suspend run call for coroutines.
 */
package com.renvotra.gold.Activities

internal class RateCheckTask(private val activity: SitesListActivity) {
    suspend fun run() {
        activity.checkIfNeedToRate()
    }
}
