/*
 * Fans out one blocking, encrypted config POST per camera of the logged-in site on a fixed thread
 * pool and reports each outcome as a local broadcast. onHandleIntent hands off to setThreadPool,
 * which submits a ServiceCallableHD78 per camera index. Each task picks a revision number, calls
 * sendBlocknRequest, then stores that revision plus one on its camera. sendBlocknRequest posts a
 * System object whose privacy flag is the inverse of the first camera's state, and turns the
 * second response header into a one-key JSON string for the success callback. The callbacks on
 * every pool thread share threadsCountFinished and cameraDataRecieved.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the system configuration (toggled privacy mode) to every camera of the
 * current site and broadcasts the result per camera.
 */
public class BlockAllUsersService extends IntentService {
    /**
     * Static, so every ServiceCallableHD77 task writes the same field; each such task sets it just
     * before its request and reads it back when storing revision plus one on its camera.
     */
    private  static int revisionNumber;
    /**
     * Sized to the camera count in setThreadPool and shut down right after the last submission, so
     * each run uses a fresh pool.
     */
    private ExecutorService pool;
    /**
     * Number of tasks submitted in the latest run; success callbacks compare the finished count
     * against it.
     */
    private int threadsCountStarted;
    /**
     * Raised once per camera by the success or failure callback, through the synchronized
     * incrementThreads, from the pool threads.
     */
    private int threadsCountFinished;
    /**
     * Turns true when a success callback finds every started task finished; the same callbacks
     * check it first and skip the call once it is set.
     */
    private boolean cameraDataRecieved = false;
    String resultCodeString;
    /**
     * Each request writes the negation of the first camera's privacy status here.
     */
    boolean privacyStatusFinal;

    public BlockAllUsersService() {
        super("BlockAllUsersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // setThreadPool only submits the work, so this returns without waiting while the pool
        // threads keep running the requests.
        setThreadPool();
    }

    private void setThreadPool(){
        // The loop index is the camera's position in this list, and the failure lookup and the
        // broadcast both reuse it as cameraNumber.
        SitesFromDbModel sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int camerasInSite = sitesFromDbModel.getCameraFromPMHModelArrayList().size();
        threadsCountStarted = camerasInSite;
        pool = Executors.newFixedThreadPool(camerasInSite);
        for(int i = 0;i<camerasInSite;i++){
            pool.submit(new ServiceCallableHD78(sitesFromDbModel.getCameraFromPMHModelArrayList().get(i),i));
        }
        // shutdown accepts no more tasks but lets the queued ones finish; nothing here waits for
        // them.
        pool.shutdown();
    }

    /**
     * Posts the privacy config to one camera's /app/config/set endpoint and tracks completion
     * through the shared counters.
     */
    class ServiceCallableHD78 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;

        public ServiceCallableHD78(CameraFromPMHModel CameraFromPMHModel, int cameraNumber){
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;

        }
        @Override
        public String call(){
            String currentCameraIPAddress = CameraFromPMHModel.getIpAddress();
            String currentCameraHttpPort  = CameraFromPMHModel.getHttpPort();
            String currentSessionKey = CameraFromPMHModel.getSessionKey();
            String currentSessionID = CameraFromPMHModel.getSessionID();
            // This local shadows the static revisionNumber field, so these tasks never touch the
            // shared field.
            int revisionNumber;
            // A non-zero site-wide revision wins over the camera's own: site revision 7 makes the
            // camera store 8 afterwards, while site revision 0 with camera revision 3 makes it
            // store 4.
            if (RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite() != 0){
                int revisionThatCameThisTime = RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite();
                revisionNumber = revisionThatCameThisTime;
            }else{
                revisionNumber = CameraFromPMHModel.getRevisionNumber();
            }
            String requestUrl = "http://"+currentCameraIPAddress + ":" +
                    currentCameraHttpPort+"/app/config/set";
            // sendBlocknRequest is synchronous, so the callbacks run on this pool thread before
            // the revision update below.
            sendBlocknRequest(requestUrl, currentSessionKey, currentSessionID,cameraNumber, revisionNumber, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // The bound keeps the finished count from passing the started count; a
                    // broadcast is sent only by a callback that got to increment.
                    if (threadsCountFinished < threadsCountStarted) {
                        incrementThreads();
                        parseTheCameraData(param, cameraNumber);
                    }
                    // Only success callbacks run this check, so if the last camera to finish takes
                    // the failure path the flag stays false for this run.
                    if (!cameraDataRecieved && (threadsCountFinished >= threadsCountStarted)) {
                        dataFromCameraReceived();
                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // The camera is looked up again by index in the site's list and its session
                    // key set to "-1"; no broadcast goes out, but the finished count still rises.
                    CameraFromPMHModel cameraTemp = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber);
                    cameraTemp.setSessionKey("-1");
                    incrementThreads();
                }
            });
            // Runs whatever the request's outcome, so a failed request also advances the camera's
            // revision by one.
            CameraFromPMHModel.setRevisionNumber(revisionNumber+1);

            return null;
        }
    }
    /**
     * Same flow as ServiceCallableHD78, but it posts to /app/serverconfig and keeps the chosen
     * revision in the static field.
     */
    class ServiceCallableHD77 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;

        public ServiceCallableHD77(CameraFromPMHModel CameraFromPMHModel, int cameraNumber){
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;

        }
        @Override
        public String call(){
            String currentCameraIPAddress = CameraFromPMHModel.getIpAddress();
            String currentCameraHttpPort  = CameraFromPMHModel.getHttpPort();
            String currentSessionKey = CameraFromPMHModel.getSessionKey();
            String currentSessionID = CameraFromPMHModel.getSessionID();
            if (RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite() != 0){
                int revisionThatCameThisTime = RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite();
                revisionNumber = revisionThatCameThisTime;
            }else {
                revisionNumber = CameraFromPMHModel.getRevisionNumber();
            }
            String requestUrl = "http://"+currentCameraIPAddress + ":" +
                    currentCameraHttpPort+"/app/serverconfig";
            sendBlocknRequest(requestUrl, currentSessionKey, currentSessionID,cameraNumber, revisionNumber, new TAction<String>() {
                @Override
                public void execute(String param) {
                    if (threadsCountFinished < threadsCountStarted) {
                        incrementThreads();
                        parseTheCameraData(param, cameraNumber);
                    }
                    if (!cameraDataRecieved && (threadsCountFinished >= threadsCountStarted)) {
                        dataFromCameraReceived();
                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    CameraFromPMHModel cameraTemp = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber);
                    cameraTemp.setSessionKey("-1");
                    incrementThreads();
                }
            });
            CameraFromPMHModel.setRevisionNumber(revisionNumber+1);

            return null;
        }
    }
    /**
     * The input is the one-key JSON built from the second response header. A Result-Code of "0"
     * gives a true broadcast, since org.json's getInt also parses numeric strings. A value of "5"
     * or a missing key gives false. A non-numeric value throws JSONException, which is only
     * printed, so no broadcast goes out for that camera.
     */
    private void parseTheCameraData(String thisCameraData,int cameraNumber) {
        try {
            JSONObject jsonObjectFromServerConfig = new JSONObject(thisCameraData);
            if (jsonObjectFromServerConfig.has("Result-Code") && jsonObjectFromServerConfig.getInt("Result-Code") == 0) {
                sendBroadCastAllUsersBlocked(cameraNumber,true);
            }else{
                sendBroadCastAllUsersBlocked(cameraNumber,false);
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
     * LocalBroadcastManager delivers only inside this app's process; receivers get the list index
     * as cameraNumber and the outcome as successfulBlock.
     */
    private void sendBroadCastAllUsersBlocked(int cameraNumber,boolean result) {

        Intent intent = new Intent("BroadCastAllUsersBlocked");
        intent.putExtra("cameraNumber",cameraNumber);
        intent.putExtra("successfulBlock",result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds and encrypts the body, executes it on a new client, then calls good with the parsed
     * header or bad with the exception message, all on the calling thread.
     */
    public void sendBlocknRequest(String serverURL, String sessionKeyA,String sessionID, int cameraNumber, int revisionNumber, TAction<String> good, TAction<String> bad)
    {
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());
        // The privacy state comes from the first camera only, so every camera in a run is sent the
        // same toggled value.
        CameraFromPMHModel cameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(0);
        boolean privacyMode = cameraFromPMHModel.getPrivacyModeStatus();
        JSONObject jsonParamsToPost = new JSONObject();

        try {

            SettingsModel settingsModel = RuntimeStatusManager.getInstance().getGeneralSettings();
            JSONObject paramsToPost = new JSONObject();
            JSONObject pushNotificationJSON = new JSONObject();
            JSONObject privacyJSON = new JSONObject();
            JSONObject VODLEDJSON = new JSONObject();
            long timeStamp = ConstantsData.getInstance().getCurrentTimestamp();
            pushNotificationJSON.put("Enabled", true);
            pushNotificationJSON.put("Email", "alerts@mail.example");
            paramsToPost.put("PushNotifications", pushNotificationJSON);
            // privacy mode is toggled relative to the first camera's current state
            privacyJSON.put("Enabled", !privacyMode);
            privacyStatusFinal = !privacyMode;
            paramsToPost.put("Privacy", privacyJSON);
            VODLEDJSON.put("Enabled",settingsModel.isVODLEDStatus());
            paramsToPost.put("VideoOnDemandLed", VODLEDJSON);
            paramsToPost.put("Password",RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getSiteServerPassword());
            paramsToPost.put("Timestamp",timeStamp);
            // Everything sits under one System key: PushNotifications, Privacy, VideoOnDemandLed,
            // Password and Timestamp.
            jsonParamsToPost.put("System", paramsToPost);
            HttpPost httpPostWithParamsSent = null;

            // AESNewCrypt builds the HttpPost from the JSON, the URL and the camera's session ID
            // and key; anything it throws reaches bad through the catch below.
            httpPostWithParamsSent = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonParamsToPost, serverURL,sessionID,sessionKeyA);
            response   = client.execute(httpPostWithParamsSent);

            if (response != null) {
                JSONObject jsonObjectResponse = new JSONObject();
                // Only the second header (index 1) is kept, with name and value trimmed, as a
                // single JSON pair; a response with fewer than two headers throws here and ends in
                // bad.
                jsonObjectResponse.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String finalResponse = jsonObjectResponse.toString();
                good.execute(finalResponse);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Network, encryption and header failures all land here; the message may be null, and
            // the failure callbacks in this class ignore their argument.
            bad.execute(e.getMessage());
        } finally {
            // Runs on both paths, so each call's own client releases its connections.
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * Synchronized on the service so concurrent callbacks on the pool threads do not lose
     * increments.
     */
    private synchronized void incrementThreads() {
        threadsCountFinished++;
    }
    private synchronized void dataFromCameraReceived() {
        cameraDataRecieved = true;
    }
    public String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the whole stream comes back as
        // one token; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
