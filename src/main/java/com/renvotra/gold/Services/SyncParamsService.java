/*
 * Syncs settings between several cameras of the current site so that they all end up with the
 * newest copy of each section. getServerParams starts one pool task per camera that has a usable
 * session key (non-null and not "-1"). Each task fetches and decrypts that camera's config, and
 * parseTheCameraData stores each section's JSON and timestamp on the camera model held by
 * RuntimeStatusManager. When the last task reports back, incrementThreads finds, for each section,
 * the camera with the strictly newest timestamp and hands its data to SettingsService or
 * UsersMainService, then starts a second round that fetches only Accounts. Completion is tracked
 * by volatile started/finished counter pairs, one pair per round; the "dimThumbnailLayout"
 * broadcast with dimState false releases the UI.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.UsersModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

public class SyncParamsService extends IntentService {

    /**
     * Handled by onHandleIntent, which runs the two-round sync described above.
     */
    public static final String ACTION_GET_SERVER_PARAMS = "action_get_server_params";
    /**
     * Does no syncing: onHandleIntent only sends the dimThumbnailLayout release broadcast for this
     * action.
     */
    public static final String ACTION_GET_RELEASE_SYNC = "action_get_release_menu";

    /**
     * Counters for the first (full config) round. They are set by getServerParams and advanced
     * under the service lock by incrementThreads; the round completes when finished equals
     * started.
     */
    private volatile int threadsCountStarted;
    private volatile int threadsCountFinished;

    /**
     * Counters for the add-users round. ServiceCallableAddUsers compares them to decide when to
     * send the release broadcast.
     */
    private volatile int threadsCountDeletionStarted;
    private volatile int threadsCountDeletionFinished;

    /**
     * Counters for the Accounts-only round, set by getTheUsersOfTheUpdatedCameraforHD78 and
     * advanced by incrementUsersThreads.
     */
    private volatile int usersThreadsCountStarted;
    private volatile int usersThreadsCountFinished;

    ArrayList<UsersModel> updatedUsersFromCamera;
    /**
     * Holds the raw user array last given to parseTheUsers; addUsers sends it as ServerUsersList.
     */
    private JSONArray finalJsonArrayUsersToUpdateToCamerasFlat;
    private JSONArray finalJsonArrayUsersToUpdateToCameras;

    private int finalUpdateCameraNumber;

    public SyncParamsService() {
        super("SyncParamsService");
    }

    /**
     * Sends the request to start a full sync, which runs on the IntentService worker thread.
     */
    public static void startActionGetServerParams(Context context) {
        Intent intent = new Intent(context, SyncParamsService.class);
        intent.setAction(ACTION_GET_SERVER_PARAMS);
        context.startService(intent);
    }

    /**
     * Replaced with a new fixed-size pool at the start of each round, so it refers only to the
     * latest round's pool.
     */
    private ExecutorService pool;

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action, or one that matches neither constant, is ignored.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_GET_SERVER_PARAMS)) {
            getServerParams();
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_GET_RELEASE_SYNC)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("dimThumbnailLayout").putExtra("dimState", false));
        }
    }

    /**
     * With 0 or 1 usable camera there is nothing to compare. In that case it waits 500 ms and
     * releases the UI, and no network call is made.
     */
    private void getServerParams() {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = 0;
        for (int j = 0; j < siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size(); j++) {
            if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(j).getSessionKey() != null && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(j).getSessionKey().equals("-1")) {
                numberOfCameras = numberOfCameras + 1;
            }
        }
        if (numberOfCameras > 1) {
            // The counters are set before any task is submitted, so a fast task cannot finish and
            // compare against stale values.
            threadsCountFinished = 0;
            threadsCountStarted = numberOfCameras;
            // The pool has one thread per usable camera. The task gets the camera's index in the
            // full list, not its position among the usable cameras, because later lookups index
            // the full list.
            pool = Executors.newFixedThreadPool(numberOfCameras);
            for (int i = 0; i < siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size(); i++) {
                if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey() != null && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey().equals("-1")) {
                    pool.submit(new ServiceCallable(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i), i));
                }
            }
            // shutdown accepts no new tasks but lets the submitted ones run. onHandleIntent
            // returns without waiting, and the rest of the sync happens on pool threads through
            // the callbacks.
            pool.shutdown();
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("dimThumbnailLayout").putExtra("dimState", false));
        }
    }


    /**
     * Reads the JSON string built by getServerParamsCall: the second response header as a
     * key/value pair, plus "params" holding the decrypted body. The result is written into the
     * camera model at list index cameraNumber.
     */
    private void parseTheCameraData(String calledResponse, int cameraNumber) {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber);
        JSONArray jsonArrayParamsGetSingleModel = new JSONArray();
        JSONObject jsonObjectOfServerParamToBeWrittenInRunTimeManager = new JSONObject();

        try {
            String resultCodeStatus = "";
            // A response that is not valid JSON, or a section that is not an object, throws
            // JSONException. The exception is only logged, so sections already stored stay
            // updated.
            JSONObject jsonObjectFromGetServerParams = new JSONObject(calledResponse);
            if (jsonObjectFromGetServerParams.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetServerParams.getInt("ResultCode"));
                // ResultCodes maps the numeric "ResultCode" to a string. Only the text after the
                // first "|" is used as the status, and a mapping without "|" leaves the status
                // empty so nothing is stored.
                if (resultCode.contains("|")) {
                    resultCodeStatus = resultCode.split("\\|")[1];
                }
            }
            // "Result-Code" appears when the server's second header has that name. A value of 0
            // marks success and overrides any status read from "ResultCode".
            if (jsonObjectFromGetServerParams.has("Result-Code")) {
                if (jsonObjectFromGetServerParams.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            // Without an "ok" status, no field of the camera model is changed.
            if (resultCodeStatus.equals("ok")) {
                if (jsonObjectFromGetServerParams.has("params")) {
                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("System")) {
                        // The scratch object is used so the stored string keeps the section name
                        // as its wrapper key. For example, params {"System":{"Timestamp":5}}
                        // stores "{\"System\":{\"Timestamp\":5}}" and timestamp 5.
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.put("System", jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("System"));
                        CameraFromPMHModel.setSystemParamsJsonObject(jsonObjectOfServerParamToBeWrittenInRunTimeManager.toString());
                        // The key is removed right away so the scratch object holds one section at
                        // a time. Without this, the Cms string would also carry System.
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.remove("System");
                        if (jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("System").has("Timestamp")) {
                            CameraFromPMHModel.setSystemtimestamp(jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("System").getLong("Timestamp"));
                        }
                        if (jsonObjectFromGetServerParams.getJSONObject("params").has("GoogleDrive")) {
                            RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber).setGoogleDriveEnabled(!jsonObjectFromGetServerParams.getJSONObject("params").getString("GoogleDrive").equals(""));
                        }
                    }
                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("Cms")) {
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.put("Cms", jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Cms"));
                        CameraFromPMHModel.setCmsParamsJsonObject(jsonObjectOfServerParamToBeWrittenInRunTimeManager.toString());
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.remove("Cms");
                        if (jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Cms").has("Timestamp")) {
                            CameraFromPMHModel.setCmstimestamp(jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Cms").getLong("Timestamp"));
                        }
                    }
                    // Smtp, Installer and Accounts follow the same store-then-remove pattern as
                    // System and Cms. Each section's timestamp is what findMaxTimestampOfCamera
                    // compares.
                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("Smtp")) {
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.put("Smtp", jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Smtp"));
                        CameraFromPMHModel.setSmtpParamsJsonObject(jsonObjectOfServerParamToBeWrittenInRunTimeManager.toString());
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.remove("Smtp");
                        if (jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Smtp").has("Timestamp")) {
                            CameraFromPMHModel.setSmtptimestamp(jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Smtp").getLong("Timestamp"));
                        }
                    }
                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("Installer")) {
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.put("Installer", jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Installer"));
                        CameraFromPMHModel.setInstallerParamsJsonObject(jsonObjectOfServerParamToBeWrittenInRunTimeManager.toString());
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.remove("Installer");
                        if (jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Installer").has("Timestamp")) {
                            CameraFromPMHModel.setInstallertimestamp(jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Installer").getLong("Timestamp"));
                        }
                    }
                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("Accounts")) {
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.put("Accounts", jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Accounts"));
                        // Accounts is stored through the users setters, so both sync rounds feed
                        // the same field that incrementUsersThreads later reads.
                        CameraFromPMHModel.setUsersParamsJsonObject(jsonObjectOfServerParamToBeWrittenInRunTimeManager.toString());
                        jsonObjectOfServerParamToBeWrittenInRunTimeManager.remove("Accounts");
                        if (jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Accounts").has("Timestamp")) {
                            CameraFromPMHModel.setUsersTimestamp(jsonObjectFromGetServerParams.getJSONObject("params").getJSONObject("Accounts").getLong("Timestamp"));
                        }
                    }

                    if (jsonObjectFromGetServerParams.getJSONObject("params").has("GoogleDrive")) {
                        RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber).setGoogleDriveEnabled(!jsonObjectFromGetServerParams.getJSONObject("params").getString("GoogleDrive").equals(""));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized on the service, so the pool threads make their requests one at a time. The
     * good/bad callbacks run inside the lock, and incrementThreads can re-enter it on the same
     * thread.
     */
    public synchronized void getServerParamsCall(String postAddress, String sessionKey, String SessionID, int callType, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        // Only the connect timeout is set here, and its value comes from ConstantsData.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = new HttpPost(postAddress);

            // callType 0 asks for every section by sending an empty value for each key. The plain
            // HttpPost made above is replaced by the encrypted post that AESNewCrypt builds from
            // the session ID and key.
            if (callType == 0) {
                sentData.put("System", "");
                sentData.put("Moudle", "");
                sentData.put("Smtp", "");
                sentData.put("Cms", "");
                sentData.put("Installer", "");
                sentData.put("GoogleDrive", "");
                post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, postAddress, SessionID, sessionKey);
            } else if (callType == 2) {
                sentData.put("Accounts", "");
                post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, postAddress, SessionID, sessionKey);
            } else if (callType == 3) {
                // callType 3 sends an unencrypted JSON body. Any other callType sends the bare
                // post with no entity.
                sentData.put("ClientDateTime", "1386158592");
                sentData.put("SessionKey", sessionKey);
                sentData.put("DeleteAll", true);
                sentData.put("AccountIDList", new JSONArray());

                StringEntity se = new StringEntity(sentData.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(se);
            }
            // The response body is decrypted with the session key for every callType, including
            // the plain callType 3.
            HttpResponse response = client.execute(post);

            if (response != null) {
                JSONObject result = new JSONObject();
                // Uses the second header (index 1) as the status entry that parseTheCameraData
                // looks for. A response with fewer than two headers throws here and reaches the
                // bad callback.
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String decrypted = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                // If the decrypted text is not a JSON object, this throws and bad is called
                // instead of good.
                result.put("params", new JSONObject(decrypted));
                String strResponse = result.toString();
                good.execute(strResponse);
            }

        } catch (Exception e) {
            // Every failure, including JSON and header errors, ends in bad so the caller can still
            // count the camera as finished. The message passed may be null.
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            // The client is made per call, so its connection manager is shut down in every path,
            // success or failure.
            client.getConnectionManager().shutdown();
        }
    }


    /**
     * One per usable camera in the first round. It fetches the full config and reports completion
     * through incrementThreads.
     */
    class ServiceCallable implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel, int cameraNumber) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            String ip = CameraFromPMHModel.getIpAddress();
            String Port = CameraFromPMHModel.getHttpPort();
            String sessionKey = CameraFromPMHModel.getSessionKey();
            String SessionID = CameraFromPMHModel.getSessionID();
            String serverAddress = "/app/config/get";

            getServerParamsCall("http://" + ip + ":" + Port + serverAddress, sessionKey, SessionID, 0, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // Once the round is counted as finished, late successes are dropped without
                    // parsing. Otherwise the data is stored before the counter moves, so the final
                    // comparison sees it.
                    if (threadsCountFinished < threadsCountStarted) {
                        parseTheCameraData(param, cameraNumber);
                        incrementThreads();
                    } else if (threadsCountFinished >= threadsCountStarted) {

                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // A failed camera still advances the counter, so one unreachable camera cannot
                    // stop the round from completing. Its previous timestamps stay on its model.
                    incrementThreads();
                }
            });

            return null;
        }
    }

    /**
     * The == test fires once per round, on the last report, and runs the comparisons with every
     * camera's data in place.
     */
    private synchronized void incrementThreads() {
        threadsCountFinished++;

        if (threadsCountFinished == threadsCountStarted) {
            int updatedCameraNumber;
            // -1 means no camera is strictly newer for that section, so nothing is pushed.
            // Otherwise the newest camera's stored section is sent out.
            updatedCameraNumber = findMaxTimestampOfCamera("System");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "System");
            }
            updatedCameraNumber = findMaxTimestampOfCamera("Cms");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "Cms");
            }
            updatedCameraNumber = findMaxTimestampOfCamera("Smtp");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "Smtp");
            }
            updatedCameraNumber = findMaxTimestampOfCamera("Installer");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "Installer");
            }
            updatedCameraNumber = findMaxTimestampOfCamera("Accounts");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "Accounts");
            }
            // Starts the Accounts-only second round from inside this lock, on whichever pool
            // thread reported last.
            getTheUsersOfTheUpdatedCameraforHD78();
        }
    }

    /**
     * When the Accounts round completes, the newest Accounts data is compared again and pushed,
     * using the timestamps just refreshed by parseTheCameraData.
     */
    private synchronized void incrementUsersThreads() {
        usersThreadsCountFinished++;
        if (usersThreadsCountFinished == usersThreadsCountStarted) {

            int updatedCameraNumber;
            updatedCameraNumber = findMaxTimestampOfCamera("Accounts");
            if (updatedCameraNumber != -1) {
                CameraFromPMHModel CameraFromPMHModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(updatedCameraNumber);
                updateHD78NewServerDataToCameras(CameraFromPMHModel, "Accounts");
            }
        }
    }

    /**
     * Only counts; the release broadcast is decided in ServiceCallableAddUsers.
     */
    private synchronized void incrementDeletionThreads() {
        threadsCountDeletionFinished++;
    }


    /**
     * Returns the list index of the camera with the strictly greatest timestamp for the section,
     * or -1 when there is no real difference to sync.
     */
    public int findMaxTimestampOfCamera(String section) {
        // All cameras in the list are compared, including those skipped for having no usable
        // session key. An unknown section leaves every entry at 0, so the result is -1.
        long[] arr = new long[RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size()];
        for (int i = 0; i < RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size(); i++) {
            switch (section) {
                case "System":
                    arr[i] = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSystemtimestamp();
                    break;
                case "Cms":
                    arr[i] = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getCmstimestamp();
                    break;
                case "Smtp":
                    arr[i] = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getSmtptimestamp();
                    break;
                case "Installer":
                    arr[i] = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getInstallertimestamp();
                    break;
                case "Accounts":
                    arr[i] = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(i).getUsersTimestamp();
                    break;
            }
        }
        // Scans from index 1 against the running maximum, and the first of several equal maxima
        // wins. For example, [5, 7, 7]: 7 > 5 sets result and max = 1, and the later 7 is equal so
        // max stays 1.
        int max = 0;
        boolean result = false;
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] > arr[max]) {
                // A difference counts only if neither value is -1. For [-1, 3], max moves to 1 but
                // result stays false, so -1 is returned; for [3, -1, 5] the return value is 2.
                if (arr[i] != -1 && arr[max] != -1) {//if all cameras return -1 no need to syncc
                    result = true;
                }
                max = i;
            } else if (arr[i] < arr[max]) {
                if (arr[i] != -1 && arr[max] != -1) {//if all cameras return -1 no need to syncc
                    result = true;
                }
            }
        }
        // All-equal timestamps, lists of 0 or 1 cameras, and differences that only involve -1 all
        // end here with -1.
        if (!result) {
            max = -1;
        }
        return max;
    }

    /**
     * Hands the chosen camera's stored section string to the service that applies it. The caller
     * passes a model already looked up by the index from findMaxTimestampOfCamera.
     */
    private void updateHD78NewServerDataToCameras(CameraFromPMHModel CameraFromPMHModel, String section) {
        switch (section) {
            case "System":
                // The long timestamp is narrowed to int with a plain cast, which keeps its low 32
                // bits. The Accounts path passes the full long.
                SettingsService.startActionSetNewData(this, CameraFromPMHModel.getSystemParamsJsonObject(), 6, (int) CameraFromPMHModel.getSystemtimestamp());
                break;
            case "Cms":
                SettingsService.startActionSetNewData(this, CameraFromPMHModel.getCmsParamsJsonObject(), 6, (int) CameraFromPMHModel.getCmstimestamp());
                break;
            case "Smtp":
                SettingsService.startActionSetNewData(this, CameraFromPMHModel.getSmtpParamsJsonObject(), 6, (int) CameraFromPMHModel.getSmtptimestamp());
                break;
            case "Installer":
                SettingsService.startActionSetNewData(this, CameraFromPMHModel.getInstallerParamsJsonObject(), 6, (int) CameraFromPMHModel.getInstallertimestamp());
                break;
            case "Accounts":
                // Accounts goes to UsersMainService instead of SettingsService, with the stored
                // users JSON and its timestamp.
                UsersMainService.startActionsetUsersForSync(this, CameraFromPMHModel.getUsersParamsJsonObject(), CameraFromPMHModel.getUsersTimestamp());
                break;
        }
    }


    /**
     * Repeats getServerParams' camera count and pool setup for the Accounts round. It uses the
     * users counters so the first round's counters stay untouched.
     */
    private void getTheUsersOfTheUpdatedCameraforHD78() {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = 0;
        for (int j = 0; j < siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size(); j++) {
            if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(j).getSessionKey() != null && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(j).getSessionKey().equals("-1")) {
                numberOfCameras = numberOfCameras + 1;
            }
        }
        if (numberOfCameras > 1) {
            usersThreadsCountFinished = 0;
            usersThreadsCountStarted = numberOfCameras;
            // Reassigns pool while the first round's pool may still be finishing its last task,
            // which is safe because that pool was already shut down.
            pool = Executors.newFixedThreadPool(numberOfCameras);
            for (int i = 0; i < siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size(); i++) {
                if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey() != null && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey().equals("-1")) {
                    pool.submit(new ServiceCallableGetUsers(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i), i));
                }
            }
            pool.shutdown();
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With fewer than two usable cameras the UI is released after 500 ms. With two or
            // more, this method sends no release broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("dimThumbnailLayout").putExtra("dimState", false));
        }
    }


    /**
     * Turns a raw user array into UsersModel objects and saves the raw array for addUsers.
     */
    private ArrayList<UsersModel> parseTheUsers(JSONArray cameraUsers) {
        ArrayList<UsersModel> usersDetailsModelArrayList = new ArrayList<>();
        JSONArray jsonArrayUsersFlat = cameraUsers;
        // The array is stored as given and not as parsed, so addUsers sends every original field,
        // including entries dropped below.
        finalJsonArrayUsersToUpdateToCamerasFlat = jsonArrayUsersFlat;

        for (int i = 0; i < jsonArrayUsersFlat.length(); i++) {
            UsersModel usersModel = new UsersModel();
            try {
                if (jsonArrayUsersFlat.getJSONObject(i).has("AlarmEnabled")) {
                    usersModel.setAlarmEnabled(jsonArrayUsersFlat.getJSONObject(i).getBoolean("AlarmEnabled"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("CPUserID")) {
                    usersModel.setCPUserID(jsonArrayUsersFlat.getJSONObject(i).getInt("CPUserID"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("CPUserLabel")) {
                    usersModel.setCPUserLabel(jsonArrayUsersFlat.getJSONObject(i).getString("CPUserLabel"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("CodeEnabled")) {
                    usersModel.setCodeEnabled(jsonArrayUsersFlat.getJSONObject(i).getBoolean("CodeEnabled"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("Email")) {
                    usersModel.setEmail(jsonArrayUsersFlat.getJSONObject(i).getString("Email"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("NotifyMasterOnLogin")) {
                    usersModel.setNotifyMasterOnLogin(jsonArrayUsersFlat.getJSONObject(i).getBoolean("NotifyMasterOnLogin"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("PhoneNo")) {
                    usersModel.setPhoneNo(jsonArrayUsersFlat.getJSONObject(i).getString("PhoneNo"));
                }
                // Type is mapped to a profile ID through ConstantsData.userTypes. If
                // ServerUserProfileID is also present, it is read second and overwrites that
                // value.
                if (jsonArrayUsersFlat.getJSONObject(i).has("Type")) {
                    usersModel.setServerUserProfileID(ConstantsData.getInstance().userTypes.get(jsonArrayUsersFlat.getJSONObject(i).getString("Type")));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("ServerUserProfileID")) {
                    usersModel.setServerUserProfileID(jsonArrayUsersFlat.getJSONObject(i).getInt("ServerUserProfileID"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("UserBlocked")) {
                    usersModel.setUserBlocked(jsonArrayUsersFlat.getJSONObject(i).getBoolean("UserBlocked"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("UserID")) {
                    usersModel.setUserID(jsonArrayUsersFlat.getJSONObject(i).getInt("UserID"));
                }
                if (jsonArrayUsersFlat.getJSONObject(i).has("UserName")) {
                    usersModel.setUserName(jsonArrayUsersFlat.getJSONObject(i).getString("UserName"));
                }
                // Reached only if every present field has the expected type. An element that
                // throws is logged and left out of the returned list.
                usersDetailsModelArrayList.add(usersModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray combinedJsonArrayUsersFlat = new JSONArray(usersDetailsModelArrayList);
        for (int i = 0; i < combinedJsonArrayUsersFlat.length(); i++) {
            try {
                combinedJsonArrayUsersFlat.getJSONObject(i).put("PMHUser", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return usersDetailsModelArrayList;
    }


    /**
     * Used in the second round, and fetches only Accounts (callType 2).
     */
    class ServiceCallableGetUsers implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;

        public ServiceCallableGetUsers(CameraFromPMHModel CameraFromPMHModel, int cameraNumber) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {

            String ip = CameraFromPMHModel.getIpAddress();
            String Port = CameraFromPMHModel.getHttpPort();
            String sessionKey = CameraFromPMHModel.getSessionKey();
            String SessionID = CameraFromPMHModel.getSessionID();
            String serverAddress = "/app/config/get";

            getServerParamsCall("http://" + ip + ":" + Port + serverAddress, sessionKey, SessionID, 2, new TAction<String>() {
                @Override
                public void execute(String param) {
                    if (usersThreadsCountFinished < usersThreadsCountStarted) {
                        // Reuses parseTheCameraData, which here updates only the Accounts string
                        // and timestamp because the request asked only for Accounts.
                        parseTheCameraData(param, cameraNumber);
                        incrementUsersThreads();
                    } else if (usersThreadsCountFinished >= usersThreadsCountStarted) {

                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // Failures count as finished, like in the first round, so the Accounts round
                    // can complete.
                    incrementUsersThreads();
                }
            });

            return null;
        }
    }

    /**
     * Unlike getServerParamsCall, this method is not synchronized, sends a plain JSON body and
     * returns the raw response text without decryption.
     */
    public void addUsers(String postAddress, String sessionKey, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        try {

            HttpPost post = new HttpPost(postAddress);

            sentData.put("ClientDateTime", "1349381451");
            sentData.put("SessionKey", sessionKey);
            // Uses the array saved by parseTheUsers. If that field is null, put removes the key
            // and the body has no ServerUsersList.
            sentData.put("ServerUsersList", finalJsonArrayUsersToUpdateToCamerasFlat);
            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            if (response != null) {
                // The response entity is read as plain text, and its status is not checked before
                // good runs.
                InputStream in = response.getEntity().getContent();
                String strResponse = convertStreamToString(in);
                good.execute(strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }


    /**
     * Sends the saved user list to one camera's /app/config/set and tracks completion with the
     * deletion counters.
     */
    class ServiceCallableAddUsers implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        int cameraNumber;

        public ServiceCallableAddUsers(CameraFromPMHModel CameraFromPMHModel, int cameraNumber) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {

            String ip = CameraFromPMHModel.getIpAddress();
            String Port = CameraFromPMHModel.getHttpPort();
            String sessionKey = CameraFromPMHModel.getSessionKey();
            String serverAddress = "/app/config/set";

            addUsers("http://" + ip + ":" + Port + serverAddress, sessionKey, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // The counter is advanced only while below the target, so repeated successes
                    // cannot push it past threadsCountDeletionStarted.
                    if (threadsCountDeletionFinished < threadsCountDeletionStarted) {
                        incrementDeletionThreads();
                    }
                    // This is checked after the increment, so the report that reaches the target
                    // is the one that sends the release broadcast.
                    if (threadsCountDeletionFinished >= threadsCountDeletionStarted) {
                        LocalBroadcastManager.getInstance(SyncParamsService.this).sendBroadcast(new Intent("dimThumbnailLayout").putExtra("dimState", false));
                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // Failures advance the counter but never send the broadcast themselves.
                    incrementDeletionThreads();
                }
            });

            return null;
        }
    }

    /**
     * Reads the whole stream into one string. With the \A delimiter the whole input forms a single
     * token, and an empty stream gives "".
     */
    public String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


}
