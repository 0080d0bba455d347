package com.renvotra.gold.Activities

import com.renvotra.gold.InsightBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Only setListAdapter waits for initDatabase to finish; the other jobs are not awaited or ordered.
 */
internal fun CoroutineScope.runOnResumeCoroutine(activityList: SitesListActivity) {
    val initDatabaseJob = async(Dispatchers.IO) {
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
        initDatabaseJob.await()
        activityList.setListAdapter()
    }
    async(Dispatchers.Main) {
        activityList.checkBiometricLoginSetup()
    }

}
