package com.renvotra.gold.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.R;

import java.util.Random;

import timber.log.Timber;

/**
 * Support class for services which allows "start service" functionality from the background on API 26.
 * <p>
 *
 * If a service has any possibility to be created or started while the app/sdk is in the background,
 * it must extend this class instead of {@link android.app.IntentService}.
 * <p>
 *
 * Then, when a service needs to be run from the background, the particular Android API version
 * needs to be checked first.
 * <p>
 * If the OS version is Oreo or greater, then {@link android.content.Context#startForegroundService(Intent)} must be called,
 * and a notification must be sent.
 *
 */
public class BasicIntentService extends IntentService {

    /**
     * Set to true only by the static startService when it uses startForegroundService; a started
     * service that sees true must call startForeground. An explicit false marks the intent as
     * already routed.
     */
    public static final String EXTRA_SEND_FOREGROUND_NOTIFICATION = "send_foreground_notification";
    public BasicIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_SEND_FOREGROUND_NOTIFICATION, false)) {
            sendForegroundNotification();
        }
    }

    /**
     * Runs on the main thread as soon as the start arrives, before the worker thread reaches
     * onHandleIntent, so startForeground is called without waiting for earlier queued intents.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Timber.e("onStart * "+(intent != null && intent.getComponent()!=null ? intent.getComponent().getClassName() : "null"));
        if (intent != null && intent.getBooleanExtra(EXTRA_SEND_FOREGROUND_NOTIFICATION, false)) {
            sendForegroundNotification();
        }
    }

    /**
     *  Sends a foreground notification to be displayed, then cancels it right away.
     */
    public void sendForegroundNotification() {
        //  Send a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = null;

            // nextInt(1000) yields 0..999, so 437 gives id 99437.
            int notificationId = new Random().nextInt(1000) + 99000; // random id in 99000..99999
            // The channel id is the same on every call, so later createNotificationChannel calls
            // reuse the one channel.
            String channelId = getPackageName() + "/BackgroundServiceRunning";

            NotificationChannel channel = new NotificationChannel(channelId, TranslationManager.getString(R.string.foreground_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0});

            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // With a null manager, startForeground is not called on this path.
            if (manager != null) {
                manager.createNotificationChannel(channel);

                notification = new NotificationCompat.Builder(this, channelId)
                        .setContentTitle("")
                        .setContentText("")
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0})
                        .build();

                //  Go to the foreground immediately
                startForeground(notificationId, notification);

                //  Cancel the notification immediately
                manager.cancel(notificationId);

                // Runs at most once, because the flag is set only after the loop. Each delete has
                // its own try, so one failing id does not stop the rest.
                if (!Preferences.getForegroundServiceNotificationChannelsCleanup(this)) {
                    Timber.e("*** START CLEANUP NOTIFICATION CHANNELS");
                    // clean up old foreground service notification channels
                    for (int i = 0; i < 1000;) {
                        try {
                            // Deletes ids made of the package name followed directly by
                            // 99000..99999, for example "<package>99437". These never match the
                            // "/BackgroundServiceRunning" channel in use.
                            manager.deleteNotificationChannel(getPackageName()+(i+99000));
                        } catch (Exception e) {}
                        i++;
                    }

                    Preferences.setForegroundServiceNotificationChannelsCleanup(this, true);
                }
            }

            Timber.e("*** FOREGROUND notification sent ID = "+notificationId+" * "+getClass().getName());
        }
    }

    /**
     * An intent that already carries the extra, true or false, goes straight to the platform. The
     * static helper always adds the extra, so routing through it happens once.
     */
    @Override
    public ComponentName startService(Intent service) {
        if (service.getExtras() != null && service.getExtras().containsKey(EXTRA_SEND_FOREGROUND_NOTIFICATION)) {
            return super.startService(service);
        } else {
            return startService(this, service);
        }
    }

    /**
     * A null intent starts nothing and returns null. Implicit intents and classes that fail to
     * load take the plain startService path.
     */
    public static ComponentName startService(Context context, Intent service) {
        if (service!=null) {
            boolean validService = false;
            if (service.getComponent()!=null && service.getComponent().getClassName()!=null) {
                try {
                    Class clazz = Class.forName(service.getComponent().getClassName());
                    validService = clazz != null && BasicIntentService.class.isAssignableFrom(clazz);
                } catch (Exception e) {
                    validService = false;
                }
            }
            
            // A foreground start needs all three: the component class loaded and extends this
            // class, API 26 or later, and the app is in the background. Every other intent goes
            // through plain startService.
            if (validService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Foreground.get(context).isBackground()) {
                Timber.e("*** CALL START FOREGROUND SERVICE * "+service.getComponent().getClassName()+" * "+service.getAction());
                // This writes into the caller's intent.
                service.putExtra(EXTRA_SEND_FOREGROUND_NOTIFICATION, true);
                return context.startForegroundService(service);
            } else {
                Timber.e("*** CALL START SERVICE * "+(service.getComponent() != null ? service.getComponent().getClassName() : "null")+" * "+service.getAction());
                service.putExtra(EXTRA_SEND_FOREGROUND_NOTIFICATION, false);
                return context.startService(service);
            }
        }
        //  Else do nothing
        return null;
    }
}
