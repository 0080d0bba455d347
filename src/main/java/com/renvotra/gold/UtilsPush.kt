@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import android.app.ActivityManager
import android.content.Context

/** True when a service of this class runs in the foreground of this app. */
@Suppress("DEPRECATION")
fun Context.isServiceRunningInForeground(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return manager.getRunningServices(Int.MAX_VALUE)
        .any { it.service.className == serviceClass.name && it.foreground }
}
