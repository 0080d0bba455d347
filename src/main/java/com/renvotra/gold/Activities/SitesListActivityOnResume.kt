package com.renvotra.gold.Activities

import com.renvotra.gold.InsightBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Nothing here is awaited or ordered, so setListAdapter can run before initDatabase has finished.
 */
internal fun CoroutineScope.runOnResumeCoroutine(activityList: SitesListActivity) {
    async(Dispatchers.IO) {
        activityList.initDatabase()
    }
    async(Dispatchers.IO) {
        activityList.sendPingToSwan()
    }
    async(Dispatchers.IO) {
        activityList.launchSwanServer()
    }
    async(Dispatchers.IO) {
        activityList.startActionCleanupForIPModule()
    }
    async(Dispatchers.IO) {
        // The badge shows whatever pushCounter holds when this IO job runs.
        ShortcutBadger.applyCount(activityList.applicationContext, InsightBaseActivity.dataSource.pushCounter)
    }
    async(Dispatchers.Main) {
        activityList.setListAdapter()
    }
    async(Dispatchers.Main) {
        activityList.checkBiometricLoginSetup()
    }

}
