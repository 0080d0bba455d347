/*
 * Starts KeepAliveService after device boot, but only when the background notifications setting is
 * on and the service is not already running in the foreground.
 */
package com.renvotra.gold.Services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.isServiceRunningInForeground

class BootReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            val enabled = GeneralSettingsManager.getBackgroundNotificationsServiceEnabled(context)
            if (enabled && !context.isServiceRunningInForeground(KeepAliveService::class.java))
                KeepAliveService.startService(context)
        }
    }
}
