/*
 * Polls a camera's white LED state every two seconds while a VOD screen is in front, and reports
 * each reading by local broadcast. startWhiteLedStatus stores the URL, session key and session id
 * in static fields and then starts the service. onHandleIntent replaces any earlier scheduler with
 * a new one. Each tick resets the shared state under a lock on the service and submits a
 * ServiceCallable to a new one-thread pool. The callable posts an encrypted request through
 * getWhiteLedStatus and routes the reply to parseTheCameraData or to a site-login status
 * broadcast.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServiceGetWhiteLedStatus extends IntentService {
    private static final String ACTION_GET_WHITE_LED_STATUS = "com.renvotra.gold.Services.action.get_white_led_status";

    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionIdFromCamera";
    /**
     * These fields are static, so every instance shares them and the latest startWhiteLedStatus
     * call wins; ServiceCallable reads them rather than the intent extras.
     */
    private static String sessionIdFromCamera;
    private static String sessionKeyFromCamera;
    private static String urlFromCamera;
    public ScheduledExecutorService scheduledExecutionOfGetWhiteLedStatus;
    int numberOfCameras;
    SitesFromDbModel siteLoginOneSitePmhData;
    private boolean cameraDataReceived;
    /**
     * Both counters are reset to zero on each tick and are read by ServiceCallable's failure
     * callback to decide whether to broadcast.
     */
    private int threadsCountStarted, threadsCountFinished;
    private ExecutorService pool;

    public ServiceGetWhiteLedStatus() {
        super("ServiceGetWhiteLedStatus");
        this.cameraDataReceived = false;
    }

    /**
     * Starts this service to poll the white LED status of a camera. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startWhiteLedStatus(Context context, String url, String sessionKey, String sessionId) {
        Intent intent = new Intent(context, ServiceGetWhiteLedStatus.class);
        intent.setAction(ACTION_GET_WHITE_LED_STATUS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // The arguments are copied into the static fields here, on the caller's thread, before the
        // service starts.
        urlFromCamera = intent.getStringExtra(EXTRA_URL);
        sessionKeyFromCamera = intent.getStringExtra(EXTRA_SESSION_KEY);
        sessionIdFromCamera = intent.getStringExtra(EXTRA_SESSION_ID);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Shutting down the earlier scheduler first keeps a second intent from leaving two polling
        // loops running.
        if (scheduledExecutionOfGetWhiteLedStatus != null) {
            scheduledExecutionOfGetWhiteLedStatus.shutdown();
        }
        scheduledExecutionOfGetWhiteLedStatus = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once and then every 2 seconds. The scheduler has one thread, so a
        // tick that overruns delays the next tick rather than overlapping it.
        scheduledExecutionOfGetWhiteLedStatus.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (ServiceGetWhiteLedStatus.this) {
                threadsCountStarted = 0;
                threadsCountFinished = 0;
                cameraDataReceived = false;
                siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
                pool = Executors.newFixedThreadPool(1);
                setGetWhiteLedPool();
                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    private void setGetWhiteLedPool(){
        // A status request is submitted only when the VOD screen is in front; otherwise this tick
        // sends nothing.
        if(RuntimeStatusManager.getInstance().isIsinfrontvod()) {
            pool.submit(new ServiceCallable());
        }
        // shutdown only stops the pool from taking new work, so the request submitted above still
        // runs to completion.
        pool.shutdown();
        //if value == 0, the user is checking his own camera and he must wait until second camera, value >=1 is second camera. we must stop the scheduled
        if(!RuntimeStatusManager.getInstance().isIsinfrontvod() || RuntimeStatusManager.getInstance().getIsCurrentVOD()>=1) {
            scheduledExecutionOfGetWhiteLedStatus.shutdown();
            RuntimeStatusManager.getInstance().setIsCurrentVOD(0);
        }
    }


    /**
     * Only a reply with a VodColorState key is broadcast, carrying that boolean and the sessionId
     * added by getWhiteLedStatus. A reply that is not JSON is caught and only printed.
     */
    private void parseTheCameraData(String WhiteLedStatusFromCamera) {
        try {
            JSONObject jsonObjectFromLedStatus = new JSONObject(WhiteLedStatusFromCamera);
            if(jsonObjectFromLedStatus.has("VodColorState")) {
                    Intent intent = new Intent("WhiteLedStatusBroadcast");
                    intent.putExtra("WhiteLedStatusBroadcast", jsonObjectFromLedStatus.getBoolean("VodColorState"));
                    intent.putExtra("sessionId",jsonObjectFromLedStatus.getString("sessionId"));
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends one encrypted POST. On success, good gets the decrypted reply as JSON with sessionId
     * added. If building, sending, decrypting or parsing throws, bad gets the exception message. A
     * null response calls neither callback.
     */
    public void getWhiteLedStatus(final String serverUrl, String sessionKey, String sessionId, final TAction<String> good, final TAction<String> bad){
        HttpUriRequest httppost;
        HttpClient client = new DefaultHttpClient();
        // The same limit applies to connecting and to reading the reply.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit()); //set the timeout on request
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        String strResponse;
        try {
            // The request body is {"VodColorState": true}, encrypted together with the session id
            // and key by AESNewCrypt.
            sentData.put("VodColorState", true);
            httppost = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            // Execute HTTP Post Request
            final HttpResponse response = client.execute(httppost);
            Log.d("the response is: " + response, "");
            if (response != null) {
                strResponse = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                JSONObject toReturn = new JSONObject(strResponse);
                toReturn.put("sessionId", sessionId);
                good.execute(toReturn.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss", "Error on getWhiteLedStatus " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            // This runs on success and on failure, so each call releases its own client's
            // connections.
            client.getConnectionManager().shutdown();
        }
    }



    /**
     * Runs one status request on the pool thread. The one-element array lets the anonymous
     * callbacks, which can only capture effectively final locals, hand their string back. The
     * result stays null if neither callback runs.
     */
    class ServiceCallable implements Callable<String> {
        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            getWhiteLedStatus(urlFromCamera, sessionKeyFromCamera,sessionIdFromCamera, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    parseTheCameraData(param);
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // The broadcast is sent only while no camera data has been flagged and the
                    // finished count has caught up with the started count.
                    if ((!cameraDataReceived) && (threadsCountFinished >= threadsCountStarted)) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        LocalBroadcastManager.getInstance(ServiceGetWhiteLedStatus.this).sendBroadcast(intent);
                    }
                }
            });

            return paramFromPingStatus[0];
        }
    }



}
