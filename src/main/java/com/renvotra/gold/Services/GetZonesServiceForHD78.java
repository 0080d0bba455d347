/*
 * Runs as an IntentService with two jobs. An intent carrying the zone-set action posts a
 * caller-supplied JSON body to one camera's /app/zone/set endpoint and broadcasts
 * "cameraLabelChange" with the outcome. Any other intent starts a single-thread scheduler that, on
 * each tick, reads the current site from RuntimeStatusManager, counts cameras holding a session
 * key, and sends one encrypted zones request through a new fixed pool. A parsed reply updates
 * per-area zone lists and open-zone counts in the shared AreaControlSummary and is broadcast. An
 * expired session, the stop-keep-alive flag or having no keys left shuts the executors down,
 * broadcasts "AllSessionsAreOver" and marks the session over in RuntimeStatusManager.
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
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetZonesServiceForHD78 extends IntentService {

    /**
     * Pool created on each scheduled run. A pool that is non-null and not yet terminated means the
     * previous run is still working, and the next tick skips.
     */
    private ExecutorService pool;
    /**
     * Reset on each run. Callbacks raise the finished count through incrementtThreads and compare
     * it with the started count to decide whether to parse a reply or check for remaining keys.
     */
    private int threadsCountStarted;
    private int threadsCountFinished;
    /**
     * Set once a reply has been parsed in the current run, so a later reply in the same run is not
     * parsed again.
     */
    private boolean cameraDataRecieved = false;

    /**
     * Intents with this action set a zone number; intents with any other action start status
     * polling.
     */
    private static final String ACTION_SET_ZONE_NUMBER = "com.renvotra.gold.Services.action.set_camera_label";

    private static final String PARAM_EXTRA_IP_ADRESS = "com.renvotra.gold.Services.action.param_extra_ip_adress";
    private static final String PARAM_EXTRA_HTTP_PORT = "com.renvotra.gold.Services.action.param_extra_port";
    private static final String PARAM_EXTRA_CAM_POSITION = "com.renvotra.gold.Services.action.param_extra_cam_position";

    /**
     * Builds an explicit intent for this service with the JSON body, address, port and camera
     * position. The service handles it on its worker thread in handleActionSetZoneNumber. The
     * position is only echoed back in the success broadcast.
     */
    public static void startActionSetZoneNumberSingleCamera(Context context, String jsonParamsToPost, String ipAdress, String httpPort, int camPosition) {
        Intent intent = new Intent(context, GetZonesServiceForHD78.class);
        intent.setAction(ACTION_SET_ZONE_NUMBER);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_EXTRA_IP_ADRESS, ipAdress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        intent.putExtra(PARAM_EXTRA_CAM_POSITION, camPosition);
        context.startService(intent);
    }

    public GetZonesServiceForHD78() {
        super("ServiceGetZones");
    }

    /**
     * Static, so a later polling intent cancels the schedule started by an earlier one, even from
     * another service instance.
     */
    public static ScheduledExecutorService scheduledExecutionOfGetStatus;
    /**
     * Camera list size, the count of cameras with a usable key at the start of a run, and a
     * recount made after a failed call.
     */
    int numberOfCameras;
    int numberOfCamerasThatHaveSessionKey;
    int currentCamerasThatHaveSessionKey;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_ZONE_NUMBER.equals(action)) {
                final String strJsonParamsToPost = intent.getStringExtra("jsonParamsToPost");
                final String strIpAdress = intent.getStringExtra(PARAM_EXTRA_IP_ADRESS);
                final String strHttpPort = intent.getStringExtra(PARAM_EXTRA_HTTP_PORT);
                // Defaults to -1 when the caller sent no position.
                final int camPosition = intent.getIntExtra(PARAM_EXTRA_CAM_POSITION,-1);
                handleActionSetZoneNumber(strJsonParamsToPost,strIpAdress,strHttpPort,camPosition);
            } else {
                // Cancels any earlier schedule so only one polling loop runs at a time.
                if (scheduledExecutionOfGetStatus != null) {
                    scheduledExecutionOfGetStatus.shutdownNow();
                }
                scheduledExecutionOfGetStatus = Executors
                        .newSingleThreadScheduledExecutor();
                // The initial delay of 0 runs the first poll at once, and the period is taken in
                // seconds from ConstantsData. onHandleIntent returns right after scheduling, and
                // the loop keeps running on the scheduler's own thread.
                scheduledExecutionOfGetStatus.scheduleAtFixedRate(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // pool.shutdown in setGetZonesCallsPool lets the
                                                                          // pool terminate once its task ends, which is what
                                                                          // lets a later tick pass this check.
                                                                          if (pool != null && !pool.isTerminated()) {
                                                                              return;
                                                                          }
                                                                          // Counters and the received flag start fresh for
                                                                          // every run.
                                                                          threadsCountStarted = 0;
                                                                          threadsCountFinished = 0;
                                                                          cameraDataRecieved = false;
                                                                          // The site is re-read on every tick, so session keys
                                                                          // cleared elsewhere are seen by the next count.
                                                                          siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
                                                                          setNumberOfCamsWithSession();
                                                                          // With no camera holding a key there is nothing to
                                                                          // poll, so the loop ends itself.
                                                                          if (numberOfCamerasThatHaveSessionKey == 0) {
                                                                              scheduledExecutionOfGetStatus.shutdownNow();
                                                                              Log.d("AllSessionsAreOver", " from threadscountfinished");
                                                                              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("AllSessionsAreOver"));
                                                                              RuntimeStatusManager.getInstance().setSessionOver(true);
                                                                              return;
                                                                          }
                                                                          // Set to 1 because setGetZonesCallsPool submits at
                                                                          // most one task.
                                                                          threadsCountStarted = 1;
                                                                          // At least one camera has a key here, so
                                                                          // newFixedThreadPool gets a positive thread count.
                                                                          pool = Executors.newFixedThreadPool(numberOfCamerasThatHaveSessionKey);
                                                                          setGetZonesCallsPool();
                                                                      }
                                                                  }
                        ,
                        0,
                        ConstantsData.getInstance().getGetStatusRefreshTime(),
                        TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Submits at most one ServiceCallable to the pool made in the same tick. If cameras have keys
     * but none is logged in, nothing is submitted and the pool terminates at once.
     */
    private void setGetZonesCallsPool() {

            // Only the first camera that has a key and is logged in gets a call per run, so
            // threadsCountStarted counts that single call.
            for(int i = 0; i < numberOfCameras; i++) {
                // numberOfCameras was set from this same list earlier in the tick, so the index
                // stays within the list as it was counted.
                CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
                // A key of "-1" counts as no key. Unlike the counting methods, this check also
                // requires the camera to be logged in.
                if (cameraFromPMHModel.getSessionKey() != null && !cameraFromPMHModel.getSessionKey().equals("-1") && cameraFromPMHModel.isLoggedIn()) {
                    pool.submit(new ServiceCallable(cameraFromPMHModel, i));
                    break; //call only for one cam
                }
            }
            // shutdown lets the submitted task finish but accepts no more, so the pool reaches
            // terminated after its task.
            pool.shutdown();
    }

    SitesFromDbModel siteLoginOneSitePmhData;

    /**
     * Counts cameras whose key is non-null and not "-1". For example, keys "abc", "-1" and null
     * give a count of 1. The result sizes the pool and is also published to RuntimeStatusManager.
     */
    private void setNumberOfCamsWithSession(){
        numberOfCameras = siteLoginOneSitePmhData
                .getCameraFromPMHModelArrayList().size();
        numberOfCamerasThatHaveSessionKey = 0;
        currentCamerasThatHaveSessionKey = 0;

        for(int i = 0; i < numberOfCameras;i++){
            CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData
                    .getCameraFromPMHModelArrayList().get(i);
            if (cameraFromPMHModel.getSessionKey()!= null && !cameraFromPMHModel.getSessionKey().equals("-1") )
                numberOfCamerasThatHaveSessionKey++;
        }
        RuntimeStatusManager.getInstance().setCurrentCamerasWithSessionKey(numberOfCamerasThatHaveSessionKey);


    }

    /**
     * Recounts the keys into currentCamerasThatHaveSessionKey without publishing the result or
     * changing the count used to size the pool. It reads the site as loaded at the start of the
     * tick.
     */
    private void verifyNumberOfCamsWithSession(){
        numberOfCameras = siteLoginOneSitePmhData
                .getCameraFromPMHModelArrayList().size();
        currentCamerasThatHaveSessionKey = 0;

        for(int i = 0; i < numberOfCameras;i++){
            CameraFromPMHModel cameraFromPMHModel = siteLoginOneSitePmhData
                    .getCameraFromPMHModelArrayList().get(i);
            if (cameraFromPMHModel.getSessionKey()!= null && !cameraFromPMHModel.getSessionKey().equals("-1") )
                currentCamerasThatHaveSessionKey++;
        }
    }

    /**
     * Sends one blocking POST on the service's worker thread and reports every outcome through a
     * "cameraLabelChange" broadcast. A null response sends no broadcast.
     */
    private void handleActionSetZoneNumber(String jsonToPost, String ipAdress, String httpPort, int cameraPosition) {
        // Set to the default options
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());

        String serverUrl = "http://" + ipAdress + ":" + httpPort + "/app/zone/set";
        try{
            // Invalid JSON throws here. The catch below then broadcasts a failure carrying the
            // exception message.
            JSONObject sentData = new JSONObject(jsonToPost);
            HttpPost post = new HttpPost(serverUrl);
            StringEntity se = new StringEntity(sentData.toString());
            Header contentType = new BasicHeader("Content-Type", "application/json");
            se.setContentType(contentType);
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            if (response != null) {
                // Success is judged from the second response header: an empty value or one
                // containing "GMT" counts as success, and any other value is passed on as the
                // error. With fewer than two headers, the index throws, and the catch broadcasts
                // a failure.
                String strResponse = response.getAllHeaders()[1].getValue().trim();
                if (strResponse.equals("") || strResponse.contains("GMT")) {
                    // The success broadcast carries the camera position and a view id for the
                    // receiver. The failure branch carries the header text as "param".
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cameraLabelChange").putExtra("success",true).putExtra("camPosition", cameraPosition).putExtra("textById", R.id.pir_zone_num_text_box));
                } else{
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cameraLabelChange").putExtra("success",false).putExtra("param",strResponse));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cameraLabelChange").putExtra("success",false).putExtra("param",e.getMessage()));
        } finally {
            // A new client is built for each request, so its connection manager is shut down here
            // whether the call succeeded or threw.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Receives the JSON built by getZones: the second response header under its own name, plus the
     * decrypted body under "params". A Result-Code of 0 together with params leads to parsing, and
     * a Result-Code of -3 ends the session. A missing Result-Code in the else branch makes getInt
     * throw, which the catch only logs.
     */
    private void parseTheCameraData(String param){
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectFromPingStatus = new JSONObject(param);
            if (jsonObjectFromPingStatus.has("Result-Code") && jsonObjectFromPingStatus.getInt("Result-Code") == 0) {
                resultCodeStatus = "ok";
            }
            if (jsonObjectFromPingStatus.has("params") && resultCodeStatus.equals("ok")) {
                JSONObject jsonObjectParams = jsonObjectFromPingStatus.getJSONObject("params");
                // A missing "Zones" array throws before any broadcast, and the catch only logs it.
                JSONArray jsonArrayAreaStatus = jsonObjectParams.getJSONArray("Zones");
                parseTheOpenZonesPerArea(jsonArrayAreaStatus);
                // Sent after parseTheOpenZonesPerArea has stored the summary, so receivers read
                // the updated counts.
                LocalBroadcastManager.getInstance(GetZonesServiceForHD78.this).sendBroadcast(new Intent("SettingsGetZonesSuccess").putExtra("success",true).putExtra("param",param));
                // Blocks further parsing in this run through the check in ServiceCallable.
                dataFromCameraRecieved();
            } else if (jsonObjectFromPingStatus.getInt("Result-Code") == -3) { //sesion err
                pool.shutdownNow();
                scheduledExecutionOfGetStatus.shutdownNow();
                Log.d("AllSessionsAreOver", " from threadscountfinished");
                Intent intent = new Intent("AllSessionsAreOver");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                RuntimeStatusManager.getInstance().setSessionOver(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds each area's zone list from the reply and stores per-area and total open-zone counts
     * in the summary. When RuntimeStatusManager has no summary, nothing is changed and nothing is
     * broadcast.
     */
    private void parseTheOpenZonesPerArea(JSONArray jsonArrayAreaStatus){
        int totalOpenZones = 0, zoneCounter = 0;
        if(RuntimeStatusManager.getInstance().getAreaControlSummary() != null) {
            AreaControlSummary areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary();
            try {
            for (int i = 0; i < areaControlSummary.getAreaControlModelArrayList().size(); i++) {
                    // Each area's list is replaced, keyed by its index in the area list and not by
                    // its area id.
                    areaControlSummary.getZones().put(i,new ArrayList<AreaControlSummary.ZoneForListView>());
                    for (int j = 0; j < jsonArrayAreaStatus.length(); j++) {
                       // Assignment is a bitmask where bit n-1 stands for area n, so an Assignment
                       // of 1 matches area 1, 4 matches area 3, and 3 matches areas 1 and 2. An
                       // Assignment of 0 matches no area.
                       if ((jsonArrayAreaStatus.getJSONObject(j).getInt("Assignment") & (1 << (areaControlSummary.getAreaControlModelArrayList().get(i).getAreaId() - 1))) != 0) {
                            // Only Status 1 adds to the counts, but every matching zone is added
                            // to the list whatever its status.
                            if (jsonArrayAreaStatus.getJSONObject(j).getInt("Status") == 1) { //zone open
                                zoneCounter++;
                                totalOpenZones++;
                            }
                            AreaControlSummary.ZoneForListView zone = new AreaControlSummary.ZoneForListView();
                            zone.id =  jsonArrayAreaStatus.getJSONObject(j).getInt("Id");
                            zone.name = jsonArrayAreaStatus.getJSONObject(j).getString("Label");
                            zone.status = jsonArrayAreaStatus.getJSONObject(j).getInt("Status");

                           areaControlSummary.getZones().get(i).add(zone);

                        }
                    }
                    // The total adds up the per-area counts, so an open zone with Assignment 3
                    // adds 1 to area 1, 1 to area 2 and 2 to the total.
                    areaControlSummary.getAreaControlModelArrayList().get(i).setOpenZonesCount(zoneCounter);
                zoneCounter = 0;
            }
            areaControlSummary.setOpenZonesTotal(totalOpenZones);
            RuntimeStatusManager.getInstance().setAreaControlSummary(areaControlSummary);
            Intent intent = new Intent("getZonesServiceSuccess");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Blocks the calling pool thread. It posts an empty JSON object, encrypted by AESNewCrypt with
     * the camera's session id and key. It then calls good with a JSON string holding the second
     * header and the decrypted body. Any exception, including too few headers, a decryption error
     * or an invalid body, calls bad with the exception message instead.
     */
    public void getZones(String serverUrl,
                                       String sessionKey, String sessionID, TAction<String> good, TAction<String> bad) {

        // Set to the default options
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());

        JSONObject sentData = new JSONObject();
        try {
            HttpPost post =  AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl,sessionID,sessionKey);

            HttpResponse response = client.execute(post);
            if (response != null) {
                JSONObject result = new JSONObject();
                // Copies the second header under its own name. This is where the "Result-Code" key
                // read by parseTheCameraData comes from, when that header carries it.
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                // A Result-Code of 3 in the first header stops both executors and ends the
                // session. Processing then still continues to decrypt the body and call good.
                if (response.getAllHeaders()[0].getName().equals("Result-Code") && Integer.parseInt(response.getAllHeaders()[0].getValue().trim()) == 3) {
                    pool.shutdownNow();
                    scheduledExecutionOfGetStatus.shutdownNow();
                    Log.d("AllSessionsAreOver", " from threadscountfinished");
                    Intent intent = new Intent("AllSessionsAreOver");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    RuntimeStatusManager.getInstance().setSessionOver(true);
                }
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response,sessionKey);
                result.put("params", new JSONObject(decryptedData));
                String strResponse = result.toString();
                good.execute(strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on getStatus "+e.getMessage());
            // The message passed to bad may be null for exceptions that carry none.
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }



    /**
     * Runs under the service instance's lock, so increments from pool threads are not lost.
     */
    private synchronized void incrementtThreads(){
        threadsCountFinished++;
    }


    private synchronized void dataFromCameraRecieved(){
        cameraDataRecieved = true;
    }


    /**
     * Runs one zones request for one camera on a pool thread and routes the reply to parsing or to
     * the end-of-session checks.
     */
    class ServiceCallable implements Callable {

        CameraFromPMHModel cameraFromPMHModel;
        int cameraNumber;

        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel, int cameraNumber) {
            this.cameraFromPMHModel = cameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            // One-element array so the anonymous callbacks can store the reply or error text.
            // getZones runs its callbacks before it returns, so the value is set when call
            // returns.
            final String[] paramFromPingStatus = new String[1];
            String ipAdress = cameraFromPMHModel.getIpAddress();
            String httpPort = cameraFromPMHModel.getHttpPort();
            String sessionKey = cameraFromPMHModel.getSessionKey();
            String sessionID = cameraFromPMHModel.getSessionID();
            String serverUrl = "http://" + ipAdress + ":" + httpPort + "/app/zones/get";
            getZones(serverUrl, sessionKey, sessionID,new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // Parses only the first successful reply of a run. With started at 1, finished
                    // is 0 on that first reply, and the received flag blocks any later reply.
                    if(!cameraDataRecieved && threadsCountFinished <= threadsCountStarted) {
                        parseTheCameraData(param);
                        incrementtThreads();
                    }

                    // The stop flag is checked after every successful reply, whether or not that
                    // reply was parsed.
                    if(RuntimeStatusManager.getInstance().isStopKeepAlive()) {
                        scheduledExecutionOfGetStatus.shutdownNow();
                        pool.shutdownNow();
                        Log.d("AllSessionsAreOver", " from threadscountfinished");
                        Intent intent = new Intent("AllSessionsAreOver");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            },new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // Counts the failure before comparison, so the single call of a run moves
                    // finished from 0 to 1.
                    incrementtThreads();
                    // Only one call is made per run, so this passes once that call has failed.
                    if(threadsCountFinished>= threadsCountStarted) {
                        verifyNumberOfCamsWithSession();
                        // When no camera still has a key after the failure, polling stops and the
                        // session is marked over. The pool is not shut down here, since its only
                        // task is the one that is finishing.
                        if (currentCamerasThatHaveSessionKey == 0){
                            scheduledExecutionOfGetStatus.shutdownNow();
                            Log.d("AllSessionsAreOver", " from threadscountfinished");
                            Intent intent = new Intent("AllSessionsAreOver");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                            RuntimeStatusManager.getInstance().setSessionOver(true);
                        }
                    }
                }
            });
            return paramFromPingStatus[0];
        }
    }
}
