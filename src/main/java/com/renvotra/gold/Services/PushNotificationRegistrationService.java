/*
 * Runs in the background to register and unregister this device for push with a backend server,
 * and to sync the Firebase instance ID, the push token and the list of push-enabled sites. The
 * static start methods each build an intent with one action string and its extras; onHandleIntent
 * then reads the action on the service's worker thread and calls the matching sender. onCreate
 * opens the sites repository and loads every site into values before any intent is handled, and
 * the three sync senders read that list. Register and unregister post on a thread of their own and
 * report through the local broadcast "pushServerResponse"; the sync senders post on the worker
 * thread and only log the reply.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PushNotificationRegistrationService extends IntentService {

    // Parameters of Intent trigger types
    private static final String ACTION_PUSH_SYNC_TOKEN = "com.renvotra.gold.Services.action.syncToken";
    /**
     * Action strings are the only link between the start methods and the dispatch in
     * onHandleIntent, so each must be used identically in both places.
     */
    private static final String ACTION_PUSH_SYNC_TOKEN_AND_ID = "com.renvotra.gold.Services.action.syncTokenAndID";
    private static final String ACTION_PUSH_SYNC_SITES = "com.renvotra.gold.Services.action.syncSites";
    private static final String ACTION_PUSH_INITIAL_DATA = "com.renvotra.gold.Services.action.pushData";
    private static final String ACTION_UNPUSH_INITIAL_DATA = "com.renvotra.gold.Services.action.unPushData";
    /**
     * Class name used as the log tag by the three sync senders.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Written by the register and unregister threads, each of which assigns a fresh intent just
     * before broadcasting it.
     */
    Intent pushIntent;
    SitesRepository dataSource;
    /**
     * Snapshot of all sites, filled once in openDB from onCreate and read by every sync sender.
     */
    ArrayList<SitesFromDbModel> values;


    public PushNotificationRegistrationService() {
        // The name passed to IntentService names its worker thread.
        super("PushNotificationRegistrationService");

    }

    @Override
    public void onCreate() {
        // super.onCreate must run first, because IntentService sets up its worker thread there;
        // openDB then loads values before the first intent reaches onHandleIntent.
        super.onCreate();
        // open the sites db
        openDB();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or an action that matches none of the branches below, is ignored without
        // any log or broadcast.
        if (intent != null) {
            Log.d("Service", "info: " + this.getClass().getName());
            final String action = intent.getAction();
            if (ACTION_PUSH_INITIAL_DATA.equals(action)) {

                // Key must match the extra written by startActionGetInitialData.
                final String param1 = intent.getStringExtra("jsonParamsToPost");
                sendPushappdetails(param1);


            } else if (ACTION_UNPUSH_INITIAL_DATA.equals(action)) {

                final String param1 = intent.getStringExtra("jsonParamsToPost");
                sendUnPushappdetails(param1);
            } else if (ACTION_PUSH_SYNC_SITES.equals(action)) {
                // Sends the current ID and token together with the sites, without any previous
                // values.
                sendSiteListSync();
            } else if (ACTION_PUSH_SYNC_TOKEN.equals(action)) {
                sendTokenOnlySyncSync(intent);
            } else if (ACTION_PUSH_SYNC_TOKEN_AND_ID.equals(action)) {
                sendTokenAndInstanceIdSyncSync(intent);
            }

        }
    }

    /**
     * start an intent for sending token only
     *
     * @param context  activity context
     * @param oldToken old push token
     */
    public static void startActionSyncToken(Context context, String oldToken) {
        Intent intent = new Intent(context, PushNotificationRegistrationService.class);
        intent.setAction(ACTION_PUSH_SYNC_TOKEN);
        // Read back by both sync senders and posted as pushTokenOld.
        intent.putExtra("push_token", oldToken);
        context.startService(intent);
    }

    /**
     * start an intent for sending token and instance ID sync to the server
     *
     * @param context       activity context
     * @param oldToken      the old push token
     * @param oldInstanceID the old instance ID
     */

    public static void startActionSyncTokenAndID(Context context, String oldToken, String oldInstanceID) {
        Intent intent = new Intent(context, PushNotificationRegistrationService.class);
        intent.setAction(ACTION_PUSH_SYNC_TOKEN_AND_ID);
        intent.putExtra("push_token", oldToken);
        // Read back by sendTokenAndInstanceIdSyncSync and posted as instanceIDOld.
        intent.putExtra("instance_id", oldInstanceID);
        context.startService(intent);
    }


    /**
     * start an intent for sending site list sync to the server
     *
     * @param context activity context
     */
    public static void startActionSyncSites(Context context) {
        Intent intent = new Intent(context, PushNotificationRegistrationService.class);
        intent.setAction(ACTION_PUSH_SYNC_SITES);
        // Carries no extras; the payload is built entirely from values and Firebase.
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Push with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void startActionGetInitialData(Context context, String jsonParamsToPost) {
        Intent intent = new Intent(context, PushNotificationRegistrationService.class);
        intent.setAction(ACTION_PUSH_INITIAL_DATA);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        context.startService(intent);
    }

    /**
     * Starts this service to perform the push unregister action with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void startActionUnregisterInitialData(Context context, String jsonParamsToPost) {
        Intent intent = new Intent(context, PushNotificationRegistrationService.class);
        intent.setAction(ACTION_UNPUSH_INITIAL_DATA);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        context.startService(intent);
    }


    /**
     * The lock only covers creating and starting the thread, so the POST usually finishes after
     * this method has returned. onHandleIntent may therefore finish, and the next queued intent
     * start, while the request is still in flight.
     */
    public synchronized void sendPushappdetails(final String jsonParams) {

        Thread t = new Thread() {

            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                // Only the connection timeout is set from the shared constants; the read timeout
                // keeps the client's default.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
                try {
                    // Path appended to the configurable server base URL from ConstantsData.
                    HttpPost httppost = new HttpPost(ConstantsData.getInstance().getNewServerURL() + "/v0/push/register");
                    // The caller's string is posted unchanged as the JSON body, so the caller must
                    // pass well-formed JSON.
                    StringEntity se = new StringEntity(jsonParams.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httppost.setEntity(se);
                    HttpResponse response = httpclient.execute(httppost);
                    if (response != null) {


                        // The whole body is read into one string for logging before the status is
                        // checked.
                        InputStream is = response.getEntity().getContent();
                        String strResponse = convertStreamToString(is);
                        Log.d("pushresponse", strResponse);
                        // Only a 2xx HTTP status counts as success. A failed request or a null
                        // jsonParams ends in the catch below, and then no broadcast is sent at all.
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode >= 200 && statusCode < 300) {
                            pushIntent = new Intent("pushServerResponse");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent.putExtra("pushRegistrationSuccess", true));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("pushresponse", "Error on funds " + e.getMessage());
                } finally {
                    // Runs on success and on any exception, releasing the client's connections.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        t.start();
    }


    /**
     * Mirrors sendPushappdetails, using the unregister path and a different log tag.
     */
    public synchronized void sendUnPushappdetails(final String jsonParams) {

        Thread t = new Thread() {

            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
                try {
                    HttpPost httppost = new HttpPost(ConstantsData.getInstance().getNewServerURL() + "/v0/push/unregister");
                    StringEntity se = new StringEntity(jsonParams.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httppost.setEntity(se);
                    HttpResponse response = httpclient.execute(httppost);


                    // There is no status check here: any non-null response broadcasts
                    // pushRegistrationSuccess true. It uses the same action and extra as
                    // registration, so a receiver cannot tell the two apart from the intent alone.
                    if (response != null) {
                        InputStream is = response.getEntity().getContent();
                        String strResponse = convertStreamToString(is);
                        Log.d("HTTPsss", strResponse);
                        pushIntent = new Intent("pushServerResponse");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent.putExtra("pushRegistrationSuccess", true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HTTPsss", "Error on funds " + e.getMessage());
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

            }

        };

        t.start();
    }

    private String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty stream has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void sendSiteListSync() {
        try {
            JSONObject toSend = new JSONObject();
            JSONArray site = new JSONArray();

            // Only sites with pushEnabled equal to 1 are sent; for example, three sites flagged 1,
            // 0, 1 give an array of two objects. An empty list sends an empty array.
            for (SitesFromDbModel sitesFromDbModel : values) {
                if (sitesFromDbModel.getPushEnabled() == 1) {
                    JSONObject siteJson = new JSONObject();
                    siteJson.put("siteName", sitesFromDbModel.getSiteUserId());
                    siteJson.put("email", sitesFromDbModel.getSiteEmailId());
                    site.put(siteJson);
                }
            }


            // ID and token are read from Firebase at send time. org.json drops a key whose value
            // is null, so a token that is not yet available is left out of the body.
            toSend.put("instanceID", FirebaseInstanceId.getInstance().getId());
            toSend.put("pushToken", FirebaseInstanceId.getInstance().getToken());
            toSend.put("site", site);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // A fixed sync endpoint, separate from the ConstantsData server URL. No content
                // type is set on this body, unlike the register and unregister posts.
                HttpPost httpPost = new HttpPost("https://api.pushsync.example/v1/push/sync");
                httpPost.setEntity(new StringEntity(toSend.toString()));
                HttpResponse response = httpClient.execute(httpPost);
                // EntityUtils.toString reads the full reply body, which is only logged; its status
                // is not examined.
                Log.d(TAG, "response form pmh: " + EntityUtils.toString(response.getEntity()));
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // JSON, Firebase and network failures all end here: the error is printed, and no retry
            // or broadcast follows.
            e.printStackTrace();
        }

    }

    /**
     * Same payload as sendSiteListSync, with the token that was replaced added as pushTokenOld. It
     * runs synchronously on the IntentService worker thread, so queued intents wait for it.
     */
    private void sendTokenOnlySyncSync(Intent intent) {

        try {
            JSONObject toSend = new JSONObject();
            toSend.put("instanceID", FirebaseInstanceId.getInstance().getId());
            String newToken = FirebaseInstanceId.getInstance().getToken();
            toSend.put("pushToken", newToken);
            // If the intent lacks the extra, getStringExtra returns null and the key is left out.
            toSend.put("pushTokenOld", intent.getStringExtra("push_token"));

            JSONArray site = new JSONArray();

            for (SitesFromDbModel sitesFromDbModel : values) {
                if (sitesFromDbModel.getPushEnabled() == 1) {
                    JSONObject siteJson = new JSONObject();
                    siteJson.put("siteName", sitesFromDbModel.getSiteUserId());
                    siteJson.put("email", sitesFromDbModel.getSiteEmailId());
                    site.put(siteJson);
                }
            }


            toSend.put("site", site);

            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://api.pushsync.example/v1/push/sync");
                httpPost.setEntity(new StringEntity(toSend.toString()));
                HttpResponse response = httpClient.execute(httpPost);
                Log.d(TAG, "response form pmh: " + EntityUtils.toString(response.getEntity()));
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both previous values, instanceIDOld and pushTokenOld, alongside the current ID and
     * token and the push-enabled sites.
     */
    private void sendTokenAndInstanceIdSyncSync(Intent intent) {

        try {
            JSONObject toSend = new JSONObject();
            toSend.put("instanceID", FirebaseInstanceId.getInstance().getId());
            String newToken = FirebaseInstanceId.getInstance().getToken();
            toSend.put("pushToken", newToken);
            // Extra written by startActionSyncTokenAndID; if it is absent, the key is left out.
            toSend.put("instanceIDOld", intent.getStringExtra("instance_id"));
            toSend.put("pushTokenOld", intent.getStringExtra("push_token"));

            JSONArray site = new JSONArray();

            // Same filter as the other senders: only sites flagged 1 for push are included.
            for (SitesFromDbModel sitesFromDbModel : values) {
                if (sitesFromDbModel.getPushEnabled() == 1) {
                    JSONObject siteJson = new JSONObject();
                    siteJson.put("siteName", sitesFromDbModel.getSiteUserId());
                    siteJson.put("email", sitesFromDbModel.getSiteEmailId());
                    site.put(siteJson);
                }
            }


            toSend.put("site", site);

            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://api.pushsync.example/v1/push/sync");
                httpPost.setEntity(new StringEntity(toSend.toString()));
                HttpResponse response = httpClient.execute(httpPost);
                Log.d(TAG, "response form pmh: " + EntityUtils.toString(response.getEntity()));
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called only from onCreate, so sites changed after that are not seen until the service is
     * created again.
     */
    private void openDB() {

        dataSource = new SitesRepository(getApplicationContext());
        // The repository must be opened before getAllSites is called on it.
        dataSource.open();

        // read all the site list

        values = dataSource.getAllSites();



    }

}
