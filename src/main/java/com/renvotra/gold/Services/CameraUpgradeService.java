/*
 * Sends an encrypted upgrade request carrying a firmware link, either to one camera described by
 * intent extras or to each eligible camera of the logged-in site. The single-camera path runs on
 * the IntentService worker and broadcasts only a Result-Code of 0. The site path filters the
 * camera list in setThreadPool, runs one ServiceCallable per chosen camera on a fixed pool and
 * blocks until they end. Both paths read the result from the second response header and report on
 * the UpgradeProcessSucceedForSpecificCamera local broadcast, keyed by the camera's list index.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends firmware upgrade requests either to one specific camera or to every
 * camera of the current site that needs an upgrade.
 */
public class CameraUpgradeService extends IntentService {
    private static int revisionNumber;
    /**
     * Created per site run in setThreadPool and shut down there after the submissions.
     */
    private ExecutorService pool;
    /**
     * Set to the full camera count, not the number of tasks actually submitted.
     */
    private int threadsCountStarted;
    /**
     * Raised from the pool threads through the synchronized incrementThreads.
     */
    private int threadsCountFinished;
    /**
     * Set by a success callback that finds the finished count at or above the started count.
     */
    private boolean cameraDataRecieved = false;
    /**
     * startActionUpgradeSpecificCamera writes these keys and onHandleIntent reads them back, so
     * both sides must use the same constants.
     */
    private static final String ACTION_UPGRADE_SPECIFIC_CAMERA = "com.renvotra.gold.Services.extra.upgrade";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionid";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionKey";
    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_CAMERA_NUMBER = "com.renvotra.gold.Services.extra.camera.number";
    private static final String EXTRA_PUF_LINK = "com.renvotra.gold.Services.extra.puf_link";

    public CameraUpgradeService() {
        super("CameraUpgradeService");
    }
    /**
     * Packs the target's address, session credentials, firmware link and list index into an intent
     * for the single-camera path, which the service then runs on its worker thread.
     */
    public static void startActionUpgradeSpecificCamera(Context context, String url, String sessionid, String sessionKey, String pufLink, int cameraNumber) {
        Intent intent = new Intent(context, CameraUpgradeService.class);
        intent.setAction(ACTION_UPGRADE_SPECIFIC_CAMERA);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PUF_LINK, pufLink);
        intent.putExtra(EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionid);
        intent.putExtra(EXTRA_CAMERA_NUMBER, cameraNumber);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            // Any other action, including none, falls through to the whole-site upgrade.
            if (ACTION_UPGRADE_SPECIFIC_CAMERA.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String pufLink = intent.getStringExtra(EXTRA_PUF_LINK);
                final String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                // Becomes -1 when the extra is missing, and that value is still sent in the
                // broadcast.
                final int cameraNumber = intent.getIntExtra(EXTRA_CAMERA_NUMBER,-1);

                // The url extra goes straight after the scheme, so it must already hold the host
                // and port that the site path builds from a camera's IP and HTTP port.
                String requestURLForSpecificCamera = "http://"+url+"/app/upgrade";
                sendUpgradeRequestForSpecificCamera(requestURLForSpecificCamera,sessionId,sessionKey,pufLink,
                        cameraNumber, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // Only a Result-Code of 0 produces a broadcast on this path; other codes
                        // and every failure stay silent.
                        parseTheCameraDataForSpecificCamera(param, cameraNumber);
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {

                    }
                });
            }else{
                // The site path takes only the firmware link from the intent; session data comes
                // from each camera's own model.
                final String pufLink = intent.getStringExtra(EXTRA_PUF_LINK);
                setThreadPool(pufLink);
            }
        }
    }

    /**
     * The pool size and threadsCountStarted count every camera of the site, including those the
     * filter skips, so the finished count reaches the started count only if every camera reports.
     * A site with no cameras still gets a pool of one thread.
     */
    private void setThreadPool(String pufLink){
        SitesFromDbModel sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int camerasInSite = sitesFromDbModel.getCameraFromPMHModelArrayList().size();
        threadsCountStarted = camerasInSite;
        pool = Executors.newFixedThreadPool(Math.max(1, camerasInSite));
        // For example, four cameras with one logged out give at most three tasks while
        // threadsCountStarted stays 4, so cameraDataRecieved stays false.
        for(int i = 0;i<camerasInSite;i++){
            // only logged-in cameras that are idle and not yet on the server's version
            if (!sitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getSessionID().equals("-1")) {
                if (sitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getProgressBar() == 0) {
                    if (!sitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getCameraVersion().equals(RuntimeStatusManager.getInstance().getCameraUpgradeServerVersion())) {
                        // The index i travels with the task, so broadcasts name the camera by its
                        // position in this list.
                        pool.submit(new ServiceCallable(sitesFromDbModel.getCameraFromPMHModelArrayList().get(i), pufLink,i));
                    }
                }
            }
        }
        // Stops new submissions and waits until the queued upgrades have finished before
        // onHandleIntent returns.
        pool.shutdown();
        try {
            // Long.MAX_VALUE milliseconds makes the wait effectively unbounded, which keeps the
            // IntentService worker busy until every submitted task ends.
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further, while submitted
            // tasks keep running on the pool.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Blocking POST for the single-camera path; the body holds only the firmware link under Url.
     */
    private void sendUpgradeRequestForSpecificCamera(String serverURL, String sessionID, String sessionKey, String pufLink,int cameraNumber,
                                                     TAction<String> good, TAction<String> bad) {
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());

        JSONObject jsonParamsToPost = new JSONObject();

        try {

            jsonParamsToPost.put("Url", pufLink);
            HttpPost httpPostWithParamsSent = null;

            httpPostWithParamsSent = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonParamsToPost, serverURL,sessionID,sessionKey);
            response = client.execute(httpPostWithParamsSent);

            if (response != null) {
                JSONObject jsonObjectResponse = new JSONObject();
                // As in the site path, only the second header becomes the one-key JSON, and fewer
                // than two headers throws and goes to bad.
                jsonObjectResponse.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String finalResponse = jsonObjectResponse.toString();
                good.execute(finalResponse);
            } else {
                bad.execute("bad");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // On exception bad runs twice, first with "bad" and then with the message;
            // onHandleIntent passes an empty callback, so neither call does anything.
            bad.execute("bad");
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * Task for one eligible camera: builds the URL from its IP and HTTP port and posts with that
     * camera's own session ID and key.
     */
    class ServiceCallable implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;
        String pufLink;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel, String pufLink,int cameraNumber){
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;
            this.pufLink = pufLink;

        }
        @Override
        public String call(){
            String currentCameraIPAddress = CameraFromPMHModel.getIpAddress();
            String currentCameraHttpPort  = CameraFromPMHModel.getHttpPort();
            String currentSessionKey = CameraFromPMHModel.getSessionKey();
            String currentSessionID = CameraFromPMHModel.getSessionID();
            String requestUrl = "http://"+currentCameraIPAddress + ":" +
                    currentCameraHttpPort+"/app/upgrade";
            sendUpgradeRequest(requestUrl, currentSessionID,currentSessionKey,pufLink,cameraNumber, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // The bound keeps the finished count from passing the started count;
                    // parseTheCameraData then broadcasts true or false for this camera.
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
                    // A failed request is broadcast too, with success false, so receivers hear
                    // about cameras whose request threw.
                    Intent intent = new Intent("UpgradeProcessSucceedForSpecificCamera");
                    intent.putExtra("cameraNumber",cameraNumber);
                    intent.putExtra("success",false);
                    LocalBroadcastManager.getInstance(CameraUpgradeService.this).sendBroadcast(intent);
                    incrementThreads();
                }
            });

            return null;
        }
    }
    /**
     * Unlike the single-camera parser, this one also broadcasts false for a missing or non-zero
     * Result-Code. A value of "0" counts as success because getInt parses numeric strings, while a
     * non-numeric value only prints the JSONException and sends nothing.
     */
    private void parseTheCameraData(String thisCameraData,int cameraNumber) {
        try {
            JSONObject jsonObjectFromServerConfig = new JSONObject(thisCameraData);
            if (jsonObjectFromServerConfig.has("Result-Code") && jsonObjectFromServerConfig.getInt("Result-Code") == 0) {
                Intent intent = new Intent("UpgradeProcessSucceedForSpecificCamera");
                intent.putExtra("cameraNumber",cameraNumber);
                intent.putExtra("success",true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else{
                Intent intent = new Intent("UpgradeProcessSucceedForSpecificCamera");
                intent.putExtra("cameraNumber",cameraNumber);
                intent.putExtra("success",false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Broadcasts only when Result-Code is present and equals 0; any other code, a missing key or
     * an unparsable value sends nothing.
     */
    private void parseTheCameraDataForSpecificCamera(String thisCameraData,int cameraNumber) {
        try {
            JSONObject jsonObjectFromServerConfig = new JSONObject(thisCameraData);
            if (jsonObjectFromServerConfig.has("Result-Code")) {
                int resultCode = jsonObjectFromServerConfig.getInt("Result-Code");
                if (resultCode == 0){
                    Intent intent = new Intent("UpgradeProcessSucceedForSpecificCamera");
                    intent.putExtra("success",true);
                    intent.putExtra("cameraNumber",cameraNumber);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same request as the single-camera sender, but a thrown exception calls bad once, with its
     * message.
     */
    public void sendUpgradeRequest(String serverURL, String sessionID,String sessionKey,String pufLink, int cameraNumber,
                                  TAction<String> good, TAction<String> bad) {
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());
        CameraFromPMHModel cameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(0);
        boolean privacyMode = cameraFromPMHModel.getPrivacyModeStatus();
        JSONObject jsonParamsToPost = new JSONObject();

        try {

            jsonParamsToPost.put("Url", pufLink);
            HttpPost httpPostWithParamsSent = null;

            httpPostWithParamsSent = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonParamsToPost, serverURL,sessionID,sessionKey);
            response = client.execute(httpPostWithParamsSent);

            if (response != null) {
                JSONObject jsonObjectResponse = new JSONObject();
                jsonObjectResponse.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String finalResponse = jsonObjectResponse.toString();
                good.execute(finalResponse);
            } else {
                bad.execute("bad");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            // Each call builds its own client and shuts down its connection manager here on every
            // path.
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * Synchronized on the service so callbacks from the pool threads do not lose increments.
     */
    private synchronized void incrementThreads() {
        threadsCountFinished++;
    }
    private synchronized void dataFromCameraReceived() {
        cameraDataRecieved = true;
    }
}
