/*
 * When Firebase reports a new messaging token, this reads the current token and instance id and
 * compares them with the values saved in PushPreferences. If either changed, or the last send was
 * never confirmed, it clears the sent flag and starts a SwanPushSync request. That request's
 * success callback sets the flag and sends a local "pushServerResponse" broadcast. The new values
 * are saved after the comparison whether or not a sync was started.
 */
package com.renvotra.gold.Services;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.renvotra.gold.PushPreferences;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanPushSync;

import timber.log.Timber;

public class FirebaseIDService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseIDService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Token and id are read from FirebaseInstanceId, not from the callback argument; a null
        // value never counts as a change.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String refreshedId = FirebaseInstanceId.getInstance().getId();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        Log.d(TAG, "Instance ID: " + refreshedId);

        // Sync the token with the push server when it changed or was not sent yet.

        final String pushToken = PushPreferences.getPushToken(this);
        String instanceId = PushPreferences.getInstanceId(this);

        boolean updatePushToken = false;
        // The unsent flag alone forces a resend, so a sync that failed earlier is retried even
        // when token and id match.
        if ((refreshedToken != null && !refreshedToken.equals(pushToken)) ||
                (refreshedId != null && !refreshedId.equals(instanceId)) ||
                (!PushPreferences.getTokenSent(this))) {
            updatePushToken = true;
            // Clearing the flag first means that if this sync fails, the next call still resends.
            PushPreferences.setTokenSent(this, false);
        }

        if (updatePushToken) {
            SwanPushSync sync = new SwanPushSync(new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (response.isSuccess()) {
                        Timber.e("TOKEN SYNC * " + response.data);
                        // Only a successful response marks the token as sent.
                        PushPreferences.setTokenSent(FirebaseIDService.this, true);
                        Intent pushResponseIntent = new  Intent("pushServerResponse");
                        pushResponseIntent.putExtra("pushRegistrationSuccess",true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushResponseIntent);
                    }
                }

            });
            sync.execute(this);
        }
        // This must stay after the reads of the saved token and id, otherwise the comparison would
        // always see the new values and never detect a change.
        storeRegistrationId(refreshedToken, refreshedId);
    }

    private void storeRegistrationId(String refreshedToken, String refreshedId) {
        PushPreferences.setPushToken(this, refreshedToken);
        PushPreferences.setInstanceId(this, refreshedId);
        PushPreferences.setCurrentAppVersion(this);
    }
}
