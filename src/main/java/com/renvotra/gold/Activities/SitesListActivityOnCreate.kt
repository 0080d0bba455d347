package com.renvotra.gold.Activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * None of these results is awaited, so the three loads run independently on the main thread.
 */
internal fun CoroutineScope.runOnCreateCoroutine(activityCont: SitesListActivity) {
    async(Dispatchers.Main) {
        activityCont.loadSitesPartOne()
    }
    async(Dispatchers.Main) {
        activityCont.loadSitesPartTwo()
    }
    async(Dispatchers.Main) {
        activityCont.loadSitesPartThree()
    }

}
