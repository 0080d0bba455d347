/*
 * Polls one camera for its area arming status on a fixed schedule and turns each reply into local
 * broadcasts and a shared AreaControlSummary. Handling an intent replaces the static scheduler.
 * Each tick reads the current site from RuntimeStatusManager, counts cameras holding a session
 * key, and submits a ServiceCallable for the first logged-in one to a fresh pool. The callable
 * posts through getStatus, whose success callback feeds parseTheCameraData and parseTheAreas,
 * while its failure callback recounts session keys and either ends every session or reports that
 * the current one is over. Several paths stop the scheduler and pool and mark the session over,
 * which ends polling until the next intent arrives.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that only starts the repeating poll; the work itself runs on executor threads, so
 * it keeps going after onHandleIntent returns.
 */
public class GetAreasServiceGlobal extends IntentService  {

    /**
     * Static so that a later intent, even one handled by a new service instance, can find and
     * cancel the scheduler started by an earlier one.
     */
    public static ScheduledExecutorService scheduledExecutionOfGetStatus;
    /**
     * Site snapshot re-read from RuntimeStatusManager at the start of every tick; the camera list
     * inside it is what gets counted and polled.
     */
    SitesFromDbModel siteLoginOneSitePmhData;
    /**
     * Size of the camera list; setNumberOfCamsWithSession and verifyNumberOfCamsWithSession both
     * reset it before they loop.
     */
    int numberOfCameras;
    int numberOfCamerasThatHaveSessionKey;
    /**
     * Set to 0 or 1 each tick and compared with threadsCountFinished in the failure callback.
     */
    private int threadsCountStarted;
    private int threadsCountFinished;
    /**
     * Reset to false at each tick and set to true only after a reply's areas were parsed; the
     * success callback reads it to decide whether to broadcast the fallback status.
     */
    private boolean cameraDataRecieved =false;
    /**
     * Replaced by a new pool on every tick, so shutdownNow calls made from callbacks reach only
     * the current tick's pool.
     */
    private ExecutorService pool;
    /**
     * Session-key count taken by verifyNumberOfCamsWithSession after a failed request, kept apart
     * from the count made at the start of the tick.
     */
    int currentCamerasThatHaveSessionKey;

    public GetAreasServiceGlobal() {
        super("ServiceGetAreas");
    }

    /**
     * Each intent restarts polling from scratch: the previous schedule is cancelled, and a new one
     * fires immediately and then every getGetStatusRefreshTime seconds.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // shutdownNow cancels future ticks and interrupts a tick already in progress, so two
        // schedulers never poll side by side.
        if (scheduledExecutionOfGetStatus != null) {
            scheduledExecutionOfGetStatus.shutdownNow();
        }
        scheduledExecutionOfGetStatus  = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutionOfGetStatus.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The counters and the received flag belong to one tick and must be cleared before
                // any callable from this tick can run.
                threadsCountStarted = 0;
                threadsCountFinished = 0;
                cameraDataRecieved = false;
                siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
                // Must run before the pool is sized, because it refreshes numberOfCameras and
                // numberOfCamerasThatHaveSessionKey from the snapshot loaded just above.
                setNumberOfCamsWithSession();
                // At most one camera with a session key is polled per tick. The failure callback
                // compares its finished count against this number.
                threadsCountStarted = Math.min(1, numberOfCamerasThatHaveSessionKey);
                // Math.max keeps the pool size at least 1; with no session keys Executors would
                // reject a size of 0.
                pool = Executors.newFixedThreadPool(Math.max(1, numberOfCamerasThatHaveSessionKey));
                // Submits at most one task and then shuts the pool down, so the pool's threads
                // exit once that task finishes.
                setGetStatusCallsPool();
            }
        }, 0, ConstantsData.getInstance().getGetStatusRefreshTime(), TimeUnit.SECONDS);
    }

    private void setGetStatusCallsPool() {
        for(int i = 0; i < numberOfCameras;i++) {
            CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            // A camera qualifies only when its session key is non-null, not "-1" and it reports
            // being logged in. setNumberOfCamsWithSession does not check the login flag, so it may
            // count cameras this loop skips.
            if (cameraFromPMHModel.getSessionKey() != null && !cameraFromPMHModel.getSessionKey().equals("-1")&&cameraFromPMHModel.isLoggedIn()) {
                // Only the first logged-in camera with a session is polled
                pool.submit(new ServiceCallable(cameraFromPMHModel, i));
                break;
            }
        }
        // shutdown lets the submitted task finish but refuses new ones. The pool is discarded at
        // the next tick when a new one replaces it.
        pool.shutdown();
    }

    /**
     * Counts cameras whose session key is neither null nor "-1" and publishes the count to
     * RuntimeStatusManager. For example, keys [abc, -1, null, xyz] give 2.
     */
    private void setNumberOfCamsWithSession() {
        numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        numberOfCamerasThatHaveSessionKey = 0;
        currentCamerasThatHaveSessionKey = 0;
        for(int i = 0; i < numberOfCameras;i++) {
            CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            if(cameraFromPMHModel.getSessionKey()!=null&&!cameraFromPMHModel.getSessionKey().equals("-1")){
                numberOfCamerasThatHaveSessionKey++;
            }
        }
        RuntimeStatusManager.getInstance().setCurrentCamerasWithSessionKey(numberOfCamerasThatHaveSessionKey);
    }
    /**
     * Same count as setNumberOfCamsWithSession, but it writes only
     * currentCamerasThatHaveSessionKey and publishes nothing. The failure callback uses it to see
     * whether any session is left.
     */
    private void verifyNumberOfCamsWithSession() {
        numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        currentCamerasThatHaveSessionKey = 0;
        for(int i = 0; i < numberOfCameras;i++) {
            CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            if(cameraFromPMHModel.getSessionKey()!=null&&!cameraFromPMHModel.getSessionKey().equals("-1")){
                currentCamerasThatHaveSessionKey++;
            }
        }

    }

    /**
     * Polls one camera's areas endpoint. The field values are read when call runs, so they reflect
     * the camera model at that moment rather than at submission.
     */
    class ServiceCallable implements Callable {

        CameraFromPMHModel cameraFromPMHModel;
        int cameraNumber;
        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel,int cameraNumber)
        {
            this.cameraFromPMHModel = cameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }
        /**
         * getStatus runs synchronously on this pool thread, so whichever callback fires has
         * finished before this method returns.
         */
        @Override
        public String call() {
            // A one-element array lets the anonymous callbacks write a result that call can
            // return. It stays null when neither callback runs, for example when getStatus
            // receives a non-zero Result-Code.
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = cameraFromPMHModel.getIpAddress();
            String httpPort = cameraFromPMHModel.getHttpPort();
            String sessionKey = cameraFromPMHModel.getSessionKey();
            String sessionID = cameraFromPMHModel.getSessionID();
            final String urlToPostAreas = "http://" + ipAddress + ":" + httpPort + "/app/areas/get";
            getStatus(urlToPostAreas, sessionKey, sessionID, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // When parsing reaches the areas, it updates the summary and sets
                    // cameraDataRecieved before the check below.
                    parseTheCameraData(param,cameraNumber);
                    incrementtThreads();
                    // A reply that carried no parsable areas still produces a status broadcast:
                    // both counts are 0 and ArmStatus is 4.
                    if(!cameraDataRecieved) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 4);
                        LocalBroadcastManager.getInstance(GetAreasServiceGlobal.this).sendBroadcast(intent);
                    }
                    // Even after a successful poll, a stop request recorded in
                    // RuntimeStatusManager ends the scheduler, the pool and the session.
                    if(RuntimeStatusManager.getInstance().isStopKeepAlive()){
                        scheduledExecutionOfGetStatus.shutdownNow();
                        pool.shutdownNow();
                        Intent intent = new Intent("AllSessionsAreOver");
                        Log.d("AllSessionsAreOver"," from threadscountfinished");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            }, new TAction<String>() {
                // Runs when getStatus catches any exception, including one thrown from the success
                // callback; param is that exception's message and may be null.
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    incrementtThreads();
                    // With one task per tick, threadsCountStarted is 1 and the first failure makes
                    // finished 1, so this branch is taken.
                    if(threadsCountFinished>=threadsCountStarted){
                        verifyNumberOfCamsWithSession();
                        // No camera holds a session key any more, so every session ends: the idle
                        // status is broadcast, the scheduler stops and the session is marked over.
                        if(currentCamerasThatHaveSessionKey == 0) {
                            Intent intent = new Intent("pingStatusSiteLoginStatus");
                            intent.putExtra("ArmedCount", 0);
                            intent.putExtra("disArmedCount", 0);
                            intent.putExtra("ArmStatus", 4);
                            LocalBroadcastManager.getInstance(GetAreasServiceGlobal.this).sendBroadcast(intent);
                        scheduledExecutionOfGetStatus.shutdownNow();
                            Intent intent4 = new Intent("AllSessionsAreOver");
                            Log.d("AllSessionsAreOver"," from threadscountfinished");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent4);
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                        }else {
                        // Other cameras still hold a session key, so polling continues and only
                        // this broadcast reports the lost session.
                        Intent intentSessionIsOver = new Intent("VODsessionIsOver");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentSessionIsOver);
                    }
                }
                }
            });
            return paramFromPingStatus[0];
        }
    }

    /**
     * Expects the JSON string built by getStatus, whose Result-Code value is a string; org.json
     * getInt converts "0" to 0. A JSONException from malformed text or a missing key is printed
     * and the tick ends quietly.
     */
    private void parseTheCameraData(String param,int cameraNumber) {
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectFromPingStatus = new JSONObject(param);
            if (jsonObjectFromPingStatus.has("Result-Code")) {
                if (jsonObjectFromPingStatus.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            // The areas are read from params.Areas, the decrypted body. If Areas is absent,
            // getJSONArray throws and the received flag stays false.
            if (jsonObjectFromPingStatus.has("params")&&resultCodeStatus.equals("ok")) {
                JSONArray jsonArrayAreaStatus = jsonObjectFromPingStatus.getJSONObject("params").getJSONArray("Areas");
                parseTheAreas(jsonArrayAreaStatus);
                dataFromCameraRecieved();
            }else if (jsonObjectFromPingStatus.getInt("Result-Code")== -3){
                pool.shutdownNow();
                scheduledExecutionOfGetStatus.shutdownNow();
                Log.d("AllSessionsAreOver"," from threadscountfinished");
                Intent intent = new Intent("AllSessionsAreOver");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                RuntimeStatusManager.getInstance().setSessionOver(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shared AreaControlSummary from one reply, then sends two broadcasts.
     * Synchronized on the service instance, the same lock as the counter and flag setters.
     */
    private synchronized void parseTheAreas(JSONArray jsonArrayAreaStatus){
        int areaStatus = 0;
        int ArmedCount = 0;
        int disArmedCount = 0, OpenZonesTotal = 0;
        boolean MedicalPanic = false, PolicePanic = false, FirePanic = false;
        AreaControlSummary areaControlSummary;
        // The existing summary is reused so that values stored on area models by other code, such
        // as open-zone counts, carry over between polls.
        if(RuntimeStatusManager.getInstance().getAreaControlSummary()==null) {
            areaControlSummary = new AreaControlSummary();
        }else {
            areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary();
            // Models are matched to areas by array position. If the area count changes, for
            // example from 3 to 4, the old list is dropped and every model is recreated.
            if(areaControlSummary.getAreaControlModelArrayList() == null||(areaControlSummary.getAreaControlModelArrayList().size()!=jsonArrayAreaStatus.length())){
                areaControlSummary.setAreaControlModelArrayList(new ArrayList<AreaControlModel>());
            }
        }
        for (int i = 0; i < jsonArrayAreaStatus.length(); i++) {
            jsonArrayAreaStatus.length();
            AreaControlModel areaControlModel = null;
            try{
                // Reuses the model already at this position. Otherwise, below, a new one is
                // appended, which keeps list index and array index aligned.
                if(areaControlSummary.getAreaControlModelArrayList().size()>i) {
                    areaControlModel = areaControlSummary.getAreaControlModelArrayList().get(i);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(areaControlModel==null) {
                areaControlModel = new AreaControlModel();
                areaControlSummary.getAreaControlModelArrayList().add(areaControlModel);
            }
            try {
                if (jsonArrayAreaStatus.getJSONObject(i).has("Id")) {
                    int areaId = jsonArrayAreaStatus.getJSONObject(i).getInt("Id");
                    areaControlModel.setAreaId(areaId);
                }
                if (jsonArrayAreaStatus.getJSONObject(i).has("Label")) {
                    String areaLabel = jsonArrayAreaStatus.getJSONObject(i).getString("Label");
                    areaControlModel.setAreaName(areaLabel);
                }
                // The reply holds no zone data here: the count already on the model is written
                // back unchanged and added to the total.
                int openZonesInArea = areaControlModel.getOpenZonesCount();
                areaControlModel.setOpenZonesCount(openZonesInArea);
                OpenZonesTotal += openZonesInArea;
                // Only areas that carry a Status object are counted as armed or disarmed.
                // getBoolean throws if InAlarm or InExitDelay is missing, and the rest of that
                // area is skipped.
                if (jsonArrayAreaStatus.getJSONObject(i).has("Status")) {
                    if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InAlarm")) {
                        areaControlModel.setInAlarm(true);
                    } else {
                        areaControlModel.setInAlarm(false);
                    }
                    if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InExitDelay")) {
                        areaControlModel.setDelay(true);
                    } else {
                        areaControlModel.setDelay(false);
                    }
                    // Object form of ArmingLevel: the flags are checked in the order Full, Stay,
                    // Instant, Force, and the first true one wins. For example, Full and Stay both
                    // true gives ARM. If none is true, the area is DISARM, or ALARMINMEMORY when
                    // AlarmInMemory is set.
                    if (jsonArrayAreaStatus.getJSONObject(i).has("Status") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") instanceof JSONObject) {
                        if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Full")) {
                            areaStatus = ConstantsData.areaArmingStatus.ARM.getValue();
                        } else if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Stay")) {
                            areaStatus = ConstantsData.areaArmingStatus.STAY.getValue();
                        } else if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Instant")) {
                            areaStatus = ConstantsData.areaArmingStatus.INSTANT.getValue();
                        } else if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Force")) {
                            areaStatus = ConstantsData.areaArmingStatus.FORCE.getValue();
                        } else {
                            areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();
                            if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                areaStatus = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                            }
                        }
                    } else if (jsonArrayAreaStatus.getJSONObject(i).has("Status") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel") && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") instanceof String) {

                        // String form of ArmingLevel, compared without regard to case. A Preparing
                        // value maps to the same state as its final level, for example
                        // PreparingStay to STAY, and any other text falls back to DISARM or
                        // ALARMINMEMORY.
                        String status = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel");
                        if (jsonArrayAreaStatus.getJSONObject(i).has("Label")) {
                            Log.d("area_ststus", jsonArrayAreaStatus.getJSONObject(i).getString("Label") + status);
                        }
                        if (status.toLowerCase().equals("normal") || status.toLowerCase().equals("PreparingNormal".toLowerCase())) {
                            areaStatus = ConstantsData.areaArmingStatus.ARM.getValue();
                        } else if (status.toLowerCase().equals("force") || status.toLowerCase().equals("PreparingForce".toLowerCase())) {
                            areaStatus = ConstantsData.areaArmingStatus.FORCE.getValue();
                        } else if (status.toLowerCase().equals("stay") || status.toLowerCase().equals("PreparingStay".toLowerCase())) {
                            areaStatus = ConstantsData.areaArmingStatus.STAY.getValue();
                        } else if (status.toLowerCase().equals("instant") || status.toLowerCase().equals("PreparingInstant".toLowerCase())) {
                            areaStatus = ConstantsData.areaArmingStatus.INSTANT.getValue();
                        } else if (status.toLowerCase().equals("sleep") || status.toLowerCase().equals("PreparingSleep".toLowerCase())) {
                            areaStatus = ConstantsData.areaArmingStatus.SLEEP.getValue();
                        } else {
                            areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();
                            if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                areaStatus = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                            }
                        }
                    } else {
                        // A Status object without ArmingLevel, or with a value that is neither an
                        // object nor a string, counts as disarmed.
                        areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();
                    }
                    areaControlModel.setAreaState(areaStatus);
                    // Both disarmed states count as disarmed, and every other state counts as
                    // armed. For example, Full, "stay" and a plain disarm give ArmedCount 2 and
                    // disArmedCount 1.
                    if (areaStatus == ConstantsData.areaArmingStatus.DISARM.getValue() || areaStatus == ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue()) {
                        disArmedCount++;
                    } else {
                        ArmedCount++;
                    }
                }
                // Panic flags come only from the area whose Id equals the site's area id. If
                // Options or Panic is missing, getJSONObject throws and the rest of this area is
                // skipped.
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Fire")) {
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                        FirePanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Fire");
                    }
                }
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Medical")) {
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                        MedicalPanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Medical");
                    }
                }
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Emergency")) {
                    if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                        PolicePanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Emergency");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            Intent intent = new Intent("getStatusAreaControlBroadCast");
            intent.putExtra("success", true);
            // areaStatus is not reset per area, so this carries the state of the last area that
            // had a Status object, or 0 if none did.
            intent.putExtra("areaStatus", areaStatus);
            intent.putExtra("MedicalPanic", MedicalPanic);
            intent.putExtra("PolicePanic", PolicePanic);
            intent.putExtra("FirePanic", FirePanic);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // The summary is stored before the totals are set on it, so other code holding it sees
            // the totals once these lines run.
            RuntimeStatusManager.getInstance().setAreaControlSummary(areaControlSummary);
            areaControlSummary.setAreasTotalNumber(jsonArrayAreaStatus.length());
        if(RuntimeStatusManager.getInstance().getAreaControlSummary()!=null) {
            areaControlSummary.setOpenZonesTotal(OpenZonesTotal);
        }
        // Carries the armed and disarmed counts for all areas in this reply, separately from the
        // broadcast above.
        Intent intent2 = new Intent("getServerStatus");
        intent2.putExtra("ArmedCount", ArmedCount);
        intent2.putExtra("disArmedCount", disArmedCount);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
    }

    /**
     * Does not stop the static scheduler, so polling continues after the service is destroyed
     * until a stop path runs or a new intent replaces it.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    /**
     * Sends an empty JSON payload to serverUrl through AESNewCrypt, with the session ID and key,
     * and passes the outcome to good or bad. The client's connection manager is shut down in every
     * case.
     */
    public void getStatus(String serverUrl,String sessionKey, String sessionID, TAction<String> good,TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        int timeoutSocket = ConstantsData.getInstance().getTimeOutLimit();
        // The connection and read timeouts are set; the Apache client reads them in milliseconds.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutSocket);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);
        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionID, sessionKey);
            HttpResponse response = client.execute(post);
            // The second response header is taken as Result-Code. A value of 0 leads to decryption
            // of the body with the session key and a call to good with a string such as
            // {"Result-Code":"0","params":{...}}. A response with fewer than two headers or a
            // non-numeric value throws, and bad is called.
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put((response.getAllHeaders()[1].getName()).trim(), (response.getAllHeaders()[1].getValue()).trim());
                if (response.getAllHeaders()[1].getName().equals("Result-Code") && (("Result-Code").equals(response.getAllHeaders()[1].getName()))
                        && (Integer.parseInt((response.getAllHeaders()[1].getValue()).trim()) == 0)) {

                    String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);

                    result.put("params", new JSONObject(decryptedData));
                    String strResponse = result.toString();
                    good.execute(strResponse);
                } else if (response.getAllHeaders()[0].getName().equals("Result-Code")) {
                    if (Integer.parseInt((response.getAllHeaders()[0].getValue()).trim()) == 3) {
                        pool.shutdownNow();
                        scheduledExecutionOfGetStatus.shutdownNow();
                        Log.d("AllSessionsAreOver"," from threadscountfinished");
                        Intent intent = new Intent("AllSessionsAreOver");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception in the request, decryption or success callback ends up here, so bad
            // receives its message.
            e.printStackTrace();
            Log.d("HTTPsss","Error on getStatus "+e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Counts finished requests for both callbacks. Synchronized on the service instance, the same
     * lock as parseTheAreas.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished++;
    }
    /**
     * Marks that areas from the current tick were parsed. The success callback reads the flag
     * right after parsing.
     */
    private synchronized void dataFromCameraRecieved(){
        cameraDataRecieved = true;
    }
}
