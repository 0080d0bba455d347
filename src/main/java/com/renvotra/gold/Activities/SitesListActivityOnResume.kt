/*
 * Launches resume-time work in the caller's scope: database setup, the Swan ping, server launch,
 * IP module cleanup and the badge count run on the IO dispatcher, while adapter setup and the
 * biometric check run on the main thread.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.InsightBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Only setListAdapter waits for initDatabase to finish; the other jobs are not awaited or ordered.
 */
internal fun CoroutineScope.runOnResumeCoroutine(activity: SitesListActivity) {
    val initDatabaseJob = async(Dispatchers.IO) {
        activity.initDatabase()
    }
    async(Dispatchers.IO) {
        activity.sendPingToSwan()
    }
    async(Dispatchers.IO) {
        activity.launchSwanServer()
    }
    async(Dispatchers.IO) {
        activity.startActionCleanupForIPModule()
    }
    async(Dispatchers.IO) {
        ShortcutBadger.applyCount(activity.applicationContext, InsightBaseActivity.dataSource.pushCounter)
    }
    async(Dispatchers.Main) {
        // If initDatabase throws, await rethrows that exception, so setListAdapter is not called.
        initDatabaseJob.await()
        activity.setListAdapter()
    }
    async(Dispatchers.Main) {
        activity.checkBiometricLoginSetup()
    }

}
