/*
 * Background thread that calls initNativePjnathStart on the shared RuntimeStatusManager's
 * pjnathManager, skipping when that manager is null and only printing any exception.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.Managers.RuntimeStatusManager

class PanelInitThread : Thread() {
    override fun run() {
        try {
            if (RuntimeStatusManager.getInstance().pjnathManager == null) return
            RuntimeStatusManager.getInstance().pjnathManager.initNativePjnathStart()
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
}
