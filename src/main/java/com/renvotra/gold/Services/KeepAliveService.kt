/*
 * Runs a foreground service whose only work is a coroutine that waits in 60-second steps until the
 * service is destroyed, while showing an ongoing notification. startService and stopService each
 * send an intent whose action onStartCommand acts on: start posts the notification and launches
 * the loop, and stop removes it and stops the service. onDestroy cancels the loop.
 */
package com.renvotra.gold.Services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KeepAliveService : Service() {

    /**
     * Checked in onStartCommand so that repeated start intents run only one loop, and cancelled in
     * onDestroy.
     */
    private var keepAliveJob: Job? = null

    companion object {

        const val ACTION_START_SERVICE = "start_service"
        const val ACTION_STOP_SERVICE = "stop_service"

        @JvmStatic
        fun startService(context: Context?) {
            try {
                val serviceIntent = Intent(context, KeepAliveService::class.java).apply {
                    action = ACTION_START_SERVICE
                }
                // From API 26 the start goes through startForegroundService, which requires the
                // service to call startForeground soon afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context?.startForegroundService(serviceIntent)
                else
                    context?.startService(serviceIntent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        @JvmStatic
        fun stopService(context: Context?) {
            try {
                val serviceIntent = Intent(context, KeepAliveService::class.java).apply {
                    action = ACTION_STOP_SERVICE
                }
                // The stop request also uses startForegroundService on API 26+, so the stop branch
                // of onStartCommand posts the foreground notification before it stops the service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context?.startForegroundService(serviceIntent)
                else
                    context?.startService(serviceIntent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun sendForegroundNotification() {
        try {
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            val channelId = "RUNNING SERVICE"
            val channelName = TranslationManager.getString(R.string.keep_alive_service_channel_name)
            val id = FcmService.KEEP_ALIVE_SERVICE_NOTIFICATION_ID

            // Notification channels exist only from API 26; this one has low importance and no
            // sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW
                )
                channel.setSound(null, null)
                notificationManager.createNotificationChannel(channel)
            }

            val notificationColor =
                ContextCompat.getColor(applicationContext, R.color.new_arm_color)

            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            // Tapping the notification opens the app's launch activity; with request code 0 and
            // FLAG_UPDATE_CURRENT, repeated calls update one PendingIntent.
            val pendingIntent =
                PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val notification =
                NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_swan_icon)
                    .setContentTitle(
                        TranslationManager.getString(R.string.keep_alive_service_notification_title))
                    .setOngoing(true)
                    .setColor(notificationColor)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVibrate(LongArray(1) { 0 })
                    .setContentIntent(pendingIntent)
                    .build()

            // Below API 26 the notification is only posted under the same id, and the service is
            // not promoted to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForeground(id, notification)
            else
                notificationManager.notify(id, notification)
        } catch (ex: Exception) {
            // Failures are only printed, and the caller gets no signal.
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        keepAliveJob?.cancel()
        keepAliveJob = null
        super.onDestroy()
    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_SERVICE -> {
                ///start foreground
                sendForegroundNotification()
                // A loop is launched only when none is active; it does nothing but wait until it
                // is cancelled.
                if (keepAliveJob?.isActive != true) {
                    keepAliveJob = GlobalScope.launch(Dispatchers.IO) {
                        while (true) {
                            delay(60000)
                        }
                    }
                }
            }
            ACTION_STOP_SERVICE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    sendForegroundNotification()
                // Removes the notification, then stops the service only if startId is the most
                // recent start request.
                stopForeground(true)
                stopSelfResult(startId)
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which matches neither branch.
        return START_STICKY
    }
}
