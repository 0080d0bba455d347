package com.renvotra.gold.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvotra.gold.Services.FcmService;

/**
 * Receives the delete intent of a push notification (FcmService.getOnDismissedIntent) and drops the
 * dismissed push from the list that the grouped summary is built from.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notification_id", 0);
        FcmService.deletePushNotification(context, notificationId);
    }
}
