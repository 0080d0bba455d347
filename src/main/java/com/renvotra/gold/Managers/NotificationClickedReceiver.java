/*
 * Handles a notification click broadcast by stopping any sound the messaging service is playing
 * and launching Splash as a launcher start, forwarding the broadcast's extras.
 */
package com.renvotra.gold.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.Splash;

public class NotificationClickedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FcmService.stopMediaPlayer();
        Intent serverIntent = new Intent(context, Splash.class);
        serverIntent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // Needed because a receiver's context is not an activity, so the launch must start in a
        // new task.
        serverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null && intent.getExtras() != null) {
            serverIntent.putExtras(intent.getExtras());
        }

        context.startActivity(serverIntent);
    }
}
