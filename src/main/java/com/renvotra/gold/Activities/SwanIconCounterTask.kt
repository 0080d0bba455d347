/*
 * Exposes SitesListActivity.addClickCounterOnSwanIcon as a suspend run call for coroutines.
 */
package com.renvotra.gold.Activities

internal class SwanIconCounterTask(private val activity: SitesListActivity) {
    suspend fun run() {
        activity.addClickCounterOnSwanIcon()
    }

}
