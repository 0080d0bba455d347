/*
 * Starts the three site-loading steps as separate main-thread coroutines in the caller's scope;
 * none is awaited and their results are discarded.
 */
package com.renvotra.gold.Activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal fun CoroutineScope.runOnCreateCoroutine(activity: SitesListActivity) {
    async(Dispatchers.Main) {
        activity.loadSitesPartOne()
    }
    async(Dispatchers.Main) {
        activity.loadSitesPartTwo()
    }
    async(Dispatchers.Main) {
        activity.loadSitesPartThree()
    }

}
