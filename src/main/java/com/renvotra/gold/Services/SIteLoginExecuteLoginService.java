/*
 * Logs the user into the cameras of one site and copies what each camera returns into the shared
 * site model held by RuntimeStatusManager. onHandleIntent reads the intent's action and either
 * logs into one chosen camera or, once the login screen reports a valid user, logs into the rest
 * of the site's cameras. Each login runs as a ServiceCallable on an executor, posts an encrypted
 * request through sendLoginRequest and feeds the reply to parseTheCameraData or the failure
 * callback. The pool threads share the instance's counters and flags, and they report to the
 * screens through local broadcasts. A second path builds a network configuration for a camera and
 * posts it to the camera's config endpoint through setNewData.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.GlobalNetworkSettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService runs each intent on its own worker thread, one after another. The fields below
 * are not cleared between intents, so values such as cameraDataRecieved and
 * activitySourceIsThumbnail carry over while the same service instance lives.
 */
public class SIteLoginExecuteLoginService extends IntentService {

    /**
     * Action set by startActionLoginRequestForWifi; onHandleIntent has no branch for it.
     */
    public static final String ACTION_LOGIN_FOR_WIFI = "action_Login";
    public static final String LAUNCH_RETRY_FOR_SPECIFIC_CAMERA = "launch_retry_login_for_specific_camera";
    public static final String LAUNCH_LOGIN_FOR_SPECIFIC_CAMERA = "launch_login_for_specific_camera";
    /**
     * With this action, the other cameras are logged in only when the extras "isSiteLoginWindow"
     * and "userNameIsGood" are both true; otherwise the current pool is stopped.
     */
    public static final String CONTINUE = "continueLogin";
    /**
     * Intent extra that holds the index of the camera in the site's camera list.
     */
    public static final String CAMERA_NUMBER = "camera_number";

    /**
     * Used as the extra key whose value, "ThumbnailWindow" or "LoginWindow", selects how a
     * single-camera login reports back.
     */
    public static final String SOURCE = "SiteLoginWindow";
    /**
     * These three keys are stored in the "loginCounter" SharedPreferences file and keep the
     * failed-code count, the site it was blocked for and the time of the block.
     */
    public static final String PROPERTY_LOGIN_ATTEMPT_COUNTER = "login_attempts_counter";
    public static final String PROPERTY_LOGIN_ATTEMPT_SITE_NAME = "login_attempts_site";
    public static final String PROPERTY_DATE = "login_attempts_date";
    ArrayList<CameraFromPMHModel> cameraFromPMHModelArrayListForLogin;
    GlobalNetworkSettingsModel globalNetworkSettingsModel;
    /**
     * userCode is read again for every intent. resultCodeString holds the display text of the
     * latest result code, is written by several pool threads and is shown by the final alerts.
     */
    String userCode, resultCodeString;
    /**
     * When an intent carries no CAMERA_NUMBER extra, this keeps the value from an earlier intent,
     * or 0 on the first.
     */
    int specificCameraNumber;
    /**
     * Replaced each time a login batch is set up; shutdownNow on it interrupts logins still
     * running when an error alert ends the attempt.
     */
    private ExecutorService pool;
    /**
     * Receives the config-set tasks submitted by parseTheCameraDataForWifi.
     */
    private ExecutorService wifiPool;
    /**
     * threadsCountStarted is the number of callbacks one batch expects, and threadsCountFinished
     * is raised by incrementThreads as callbacks arrive. Together they decide when the last reply
     * has come in.
     */
    private int threadsCountStarted;
    private int threadsCountFinished;
    private String userName;
    /**
     * Set to true by dataFromCameraReceived and reset to false nowhere in this class. After the
     * first result, later successes send a refresh broadcast instead of navigating.
     */
    private boolean cameraDataRecieved = false;
    /**
     * Stops the privacy-mode alert from being shown a second time when another camera replies with
     * the same message later.
     */
    private boolean privacyWasDisplayed;
    /**
     * Set only when a single-camera login comes from "ThumbnailWindow". Success then opens VOD,
     * and failure sends cannotConnectFromThumbnail instead of an alert.
     */
    private boolean activitySourceIsThumbnail = false;
    /**
     * Gates the SyncParamsService start in incrementThreads; setThreadPool sets it before any
     * reply arrives.
     */
    private boolean atLeastOneCameraLoginedSuccesfully = false;
    /**
     * True for the single-camera path, so its first successful parse broadcasts the move to the
     * thumbnail page.
     */
    private boolean loginfromspecific;

    public SIteLoginExecuteLoginService() {
        // Names the IntentService worker thread.
        super("SIteLoginExecuteLogin");
    }

    /**
     * Convenience starter that sends this service an intent carrying ACTION_LOGIN_FOR_WIFI.
     */
    public static void startActionLoginRequestForWifi(Context context) {
        Intent intent = new Intent(context, SIteLoginExecuteLoginService.class);
        intent.setAction(ACTION_LOGIN_FOR_WIFI);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The credentials are read from RuntimeStatusManager before dispatch, so every request in
        // this batch uses the values current at this moment.
        userCode = RuntimeStatusManager.getInstance().getUserCodeForLoginCall();
        userName = RuntimeStatusManager.getInstance().getUserNameForLoginCall();

        // For a single-camera login, nothing is submitted unless SOURCE is "ThumbnailWindow" or
        // "LoginWindow".
        if (intent.getAction() != null && intent.getAction()
                .equals(LAUNCH_LOGIN_FOR_SPECIFIC_CAMERA)) {
            if (intent.getExtras() != null && intent.hasExtra(CAMERA_NUMBER)) {
                specificCameraNumber = intent.getIntExtra(CAMERA_NUMBER, 0);
            }
            if (intent.getExtras() != null && intent.hasExtra(SOURCE) && intent
                    .getStringExtra(SOURCE).equals("ThumbnailWindow")) {
                // Must be set before the pool starts, because the callbacks read it to choose
                // between enterVod and an alert.
                activitySourceIsThumbnail = true;
                setThreadPoolForSpecificCamera();
            }
            if (intent.getExtras() != null && intent.hasExtra(SOURCE) && intent
                    .getStringExtra(SOURCE).equals("LoginWindow")) {

                setThreadPoolForSpecificCamera();

            }
        } else if (intent.getAction() != null && intent
                .getAction().equals(LAUNCH_RETRY_FOR_SPECIFIC_CAMERA)) {
            if (intent.getExtras() != null && intent.hasExtra(CAMERA_NUMBER)) {
                specificCameraNumber = intent.getIntExtra(CAMERA_NUMBER, 0);
            }
            // A retry does not look at SOURCE and keeps whatever activitySourceIsThumbnail an
            // earlier intent left.
            setThreadPoolForSpecificCamera();
        } else if (intent.getAction() != null && intent
                .getAction().equals(CONTINUE)) {
            // Both flags default to false, so a missing extra counts as "not allowed" and falls to
            // the shutdown branch.
            if (intent.getBooleanExtra("isSiteLoginWindow", false) &&
                    intent.getBooleanExtra("userNameIsGood", false))
            {
                setThreadPool();
            }
            else if (pool != null) {
                // Interrupts logins still in flight. If no pool was ever created, nothing happens.
                pool.shutdownNow();
            }
        }

    }

    /**
     * specificCameraNumber must be a valid index into the site's camera list, or the first get
     * throws before any pool is created. The session id, key and both serial numbers are read from
     * that camera's model.
     */
    private void setThreadPoolForSpecificCamera() {
        String cameraSessionID;
        String cameraSessionkey;
        String cameraSerialNumber;
        String cameraSerialNumberFromPmh;
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance()
                .getSiteLoginOneSitePmhData();

        cameraSessionID = siteLoginOneSitePmhData
                .getCameraFromPMHModelArrayList().get(specificCameraNumber).getSessionID();
        cameraSessionkey = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                .get(specificCameraNumber).getNewSessionKey();
        cameraSerialNumber = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                .get(specificCameraNumber).getSerialCameraNumber();
        cameraSerialNumberFromPmh = siteLoginOneSitePmhData
                .getCameraFromPMHModelArrayList().get(specificCameraNumber)
                .getSerialCameraNumberFromPmh();

        // One expected callback: the success check finished < started (0 < 1) lets the parse run,
        // and after incrementThreads finished equals started, so the "all done" checks in the
        // callbacks fire.
        threadsCountStarted = 1;
        threadsCountFinished = 0;
        // A single thread is enough for this one request.
        pool = Executors.newFixedThreadPool(1);
        // The serial reported for the camera must equal the serial the site data lists for it. On
        // a mismatch the user gets the cannot-connect alert and no request is sent.
        if (checkIfSerialMatch(cameraSerialNumberFromPmh, cameraSerialNumber)) {
            ServiceCallable serviceCallable = new ServiceCallable(siteLoginOneSitePmhData
                    .getCameraFromPMHModelArrayList().get(specificCameraNumber), siteLoginOneSitePmhData
                    .getSiteServerPassword(),
                    cameraSessionID, cameraSessionkey, specificCameraNumber);
            pool.submit(serviceCallable);
            // Records this camera so that the later full-site login in setThreadPool skips it by
            // IP address and port.
            RuntimeStatusManager.getInstance().setCameraForFirstLogin(
                    siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(specificCameraNumber));
            loginfromspecific = true;
            // shutdown lets the submitted login finish but accepts no new tasks.
            pool.shutdown();
        }
        else
        {
            showAlertDialog(getString(R.string.thumbnail_activity_cannot_connect_to_site));
        }
    }

    /**
     * Plain String equality. A null first argument throws NullPointerException, and a null second
     * argument gives false.
     */
    private boolean checkIfSerialMatch(String cameraSerialNumberFromPmh, String cameraSerialNumber) {
        if (cameraSerialNumberFromPmh.equals(cameraSerialNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs into every other camera of the site in parallel, one thread per camera. It skips the
     * first-login camera and any camera whose session id or key is "-1".
     */
    private void setThreadPool() {

        String cameraSessionID;
        String cameraSessionkey;
        String cameraSerialNumber;
        String cameraSerialNumberFromPmh;

        try {
            SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance()
                    .getSiteLoginOneSitePmhData();

            // An empty camera list makes newFixedThreadPool(0) throw IllegalArgumentException,
            // which the catch below turns into the no-connection alert.
            int numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                    .size();
            // Counts every camera, skipped ones included, while threadsCountFinished is not reset
            // here. Example: 3 cameras, where the earlier single-camera login left finished at 1
            // and the other two are submitted; their callbacks bring finished to 3, equal to
            // started.
            threadsCountStarted = numberOfCameras;
            pool = Executors.newFixedThreadPool(numberOfCameras);
            for (int i = 0; i < numberOfCameras; i++) {
                cameraSessionID = siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(i).getSessionID();
                cameraSessionkey = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i)
                        .getNewSessionKey();
                cameraSerialNumber = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                        .get(i).getSerialCameraNumber();
                cameraSerialNumberFromPmh = siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(i)
                        .getSerialCameraNumberFromPmh();

                // the camera used for the first login is skipped
                if (!cameraSessionID.equals("-1") && !cameraSessionkey.equals("-1") &&
                        !(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                        .get(i).getIpAddress() + siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                        .get(i).getHttpPort()).equals(RuntimeStatusManager.getInstance()
                        .getCameraForFirstLogin().getIpAddress() + RuntimeStatusManager.getInstance()
                        .getCameraForFirstLogin().getHttpPort())) {
                    // Reached only for a camera with real session values whose IP+port string
                    // differs from the first-login camera's. A serial mismatch sends no request
                    // for it.
                    if (checkIfSerialMatch(cameraSerialNumberFromPmh, cameraSerialNumber)) {
                        ServiceCallable serviceCallable = new ServiceCallable(siteLoginOneSitePmhData
                                .getCameraFromPMHModelArrayList().get(i), siteLoginOneSitePmhData
                                .getSiteServerPassword(),
                                cameraSessionID, cameraSessionkey, i);
                        pool.submit(serviceCallable);
                    }
                    else{
                        // Marks the camera as having no session. No task is submitted for it, so
                        // it never raises threadsCountFinished.
                        siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).setSessionKey("-1");
                        siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).setSessionID("-1");
                    }
                }
            }

            // Success replies from this batch do not broadcast navigation; after the first result
            // they refresh the thumbnail page instead.
            loginfromspecific = false;
            // Set before any reply, so the SyncParamsService start in incrementThreads depends
            // only on isMasterUser.
            atLeastOneCameraLoginedSuccesfully = true;
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the tasks ends the batch with the no-connection alert;
            // tasks already submitted keep running.
            showAlertDialog(getString(R.string.sites_list_adapter_no_connection));
        }
    }

    /**
     * Runs on the pool threads from the success callback. It accepts two reply shapes: the header
     * form built by sendLoginRequest ("Result-Code" plus decrypted "params"), and a body form with
     * "ResultCode" and "sessionKey". It writes the reply into the shared site model and sends the
     * matching broadcasts or alerts.
     */
    private void parseTheCameraData(String result, int cameraNumber) {

        String resultCodeStatus = "";
        JSONObject jsonObjectFromLogin;

        try {
            jsonObjectFromLogin = new JSONObject(result);
            if (jsonObjectFromLogin.has("Result-Code")) {
                // Only code 0 marks the header form as "ok"; resultCodeString gets the display
                // text for any code.
                if (jsonObjectFromLogin.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
                resultCodeString = ResultCodes.returnDisplayResult(
                        jsonObjectFromLogin.getInt("Result-Code"), getApplicationContext());
            }
            if (jsonObjectFromLogin.has("ResultCode")) {
                // returnIntegerResult gives a string; when it holds "|", the text after the first
                // "|" becomes the status. For example "x|ok" gives "ok", and the branches below
                // compare against that status.
                String responseResult = ResultCodes
                        .returnIntegerResult(jsonObjectFromLogin.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(
                        jsonObjectFromLogin.getInt("ResultCode"), getApplicationContext());
                if (responseResult.contains("|")) {
                    resultCodeStatus = responseResult.split("\\|")[1];
                }
            }


            // "params" exists only when sendLoginRequest saw Result-Code 0 and decrypted the body.
            if (jsonObjectFromLogin.has("params")) {
                SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance()
                        .getSiteLoginOneSitePmhData();
                // The account Type becomes the camera's CP user type; value 4 is what isMasterUser
                // and the check below look for.
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber).setCPUserType(jsonObjectFromLogin
                        .getJSONObject("params").getJSONObject("Account").getInt("Type"));
                 if (jsonObjectFromLogin
                        .getJSONObject("params").getJSONObject("Account").has("SubType")){
                     siteLoginOneSitePmhData.getCameraFromPMHModelArrayList()
                             .get(cameraNumber).setSubType(jsonObjectFromLogin
                             .getJSONObject("params").getJSONObject("Account").getInt("SubType"));
                 }
                // After a successful login, the camera's new session key becomes its current
                // session key.
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setSessionKey(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get
                                (cameraNumber).getNewSessionKey());
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setZoneName(jsonObjectFromLogin
                                .getJSONObject("params").getJSONObject("Module").getJSONObject
                                ("Assignment").getJSONObject("Zone").getString("Label").trim());

                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setLoggedIn(true);
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setHD78Type(true);

                // With an "Areas" array, the first area's Id sets both the site and the camera
                // area. Without it, only the site area is set, from the zone Id.
                if (jsonObjectFromLogin
                        .getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment").has("Areas")) {
                    siteLoginOneSitePmhData
                            .setAreaId(jsonObjectFromLogin
                                    .getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment")
                                    .getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                    siteLoginOneSitePmhData
                            .getCameraFromPMHModelArrayList().get(cameraNumber)
                            .setAreaID(jsonObjectFromLogin
                                    .getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment")
                                    .getJSONArray("Areas").getJSONObject(0).getInt("Id"));
                } else {
                    siteLoginOneSitePmhData
                            .setAreaId(jsonObjectFromLogin
                                    .getJSONObject("params").getJSONObject("Module").getJSONObject("Assignment")
                                    .getJSONObject("Zone").getInt("Id"));
                }
                // User type 4 also starts a system data fetch.
                if (siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber).getCPUserType() == 4) {
                    SettingsService.startActionGetSystemData(this);
                }
                // Only the first result this service instance sees navigates or opens VOD; later
                // ones only refresh the thumbnail page.
                if (!cameraDataRecieved) {

                    if (loginfromspecific) {
                        sendBroadCastToMoveToTheNextPage();
                    }
                    if (activitySourceIsThumbnail){
                        enterVod(cameraNumber);
                    }
                } else {
                    sendBroadCastRefreshThumbnailPage();
                }
                dataFromCameraReceived();
                // Each successfully parsed camera gets its own info request, keyed by its index.
                SettingsService.startActionGetInfoData(getApplicationContext(), cameraNumber);
            }

            // Body form: it needs a "sessionKey" key and a status of exactly "ok", which here can
            // only come from the "|" split above.
            if (jsonObjectFromLogin.has("sessionKey") && resultCodeStatus.equals("ok")) {
                SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance()
                        .getSiteLoginOneSitePmhData();
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setSessionKey(jsonObjectFromLogin
                                .getString("sessionKey"));
                // In this form the CP user type comes from CurrentUser's CPUserId.
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setCPUserType(jsonObjectFromLogin.getJSONObject("CurrentUser").
                                getInt("CPUserId"));
                // Version and revision are joined with a dot; for example "3" and "12" give
                // "3.12".
                siteLoginOneSitePmhData
                        .setPanelVersion(jsonObjectFromLogin
                                .getJSONObject("ParadoxCP").getString("Version") + "." +
                                jsonObjectFromLogin
                                        .getJSONObject("ParadoxCP").getString("Revision"));
                siteLoginOneSitePmhData
                        .setPanelSerialNo(jsonObjectFromLogin
                                .getJSONObject("ParadoxCP").getString("SerialNo"));
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setCameraVersion(jsonObjectFromLogin
                                .getJSONObject("Server").getString("Version") + "." +
                                jsonObjectFromLogin
                                        .getJSONObject("Server").getString("Revision"));
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setSerialCameraNumber(jsonObjectFromLogin.getJSONObject("Server")
                                .getString("SerialNo"));
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setZoneName(jsonObjectFromLogin
                                .getJSONObject("Server").getString("Label").trim());
                if (jsonObjectFromLogin.has("ledType")) {
                    if (jsonObjectFromLogin.getString("ledType").equals("WHITE_LEDS")) {
                        siteLoginOneSitePmhData
                                .getCameraFromPMHModelArrayList().get(cameraNumber).setLedExist(true);
                    }
                }
                // Privacy mode is read from the first ConfigurationParams entry's ParamValue, if
                // that entry has one.
                if (jsonObjectFromLogin.getJSONObject("Server").
                        has("ConfigurationParams")) {
                    if (jsonObjectFromLogin.getJSONObject("Server").
                            getJSONArray("ConfigurationParams").getJSONObject(0).has("ParamValue"))
                        siteLoginOneSitePmhData
                                .getCameraFromPMHModelArrayList().get(cameraNumber).setPrivacyModeStatus(jsonObjectFromLogin.getJSONObject("Server").
                                getJSONArray("ConfigurationParams").getJSONObject(0).getBoolean("ParamValue"));
                }
                siteLoginOneSitePmhData
                        .setAreaId(jsonObjectFromLogin
                                .getJSONObject("Server").getInt("AreaId"));
                siteLoginOneSitePmhData
                        .getCameraFromPMHModelArrayList().get(cameraNumber)
                        .setAreaID(jsonObjectFromLogin
                                .getJSONObject("Server").getInt("AreaId"));
                // The permissions depend on position: entry 5 sets arm-only and entry 6 sets stay.
                // With fewer than seven entries, getJSONObject throws JSONException and the rest
                // of this block is skipped.
                siteLoginOneSitePmhData.setArmOnlyPermission(jsonObjectFromLogin
                        .getJSONObject("CurrentUser").getJSONArray("CPUserProfile")
                        .getJSONObject(5).getBoolean("ParamValue"));
                siteLoginOneSitePmhData.setStayPermission(jsonObjectFromLogin
                        .getJSONObject("CurrentUser").getJSONArray("CPUserProfile")
                        .getJSONObject(6).getBoolean("ParamValue"));
                if (!cameraDataRecieved) {
                    if (loginfromspecific) {
                        sendBroadCastToMoveToTheNextPage();
                    }
                    if (activitySourceIsThumbnail){
                        enterVod(cameraNumber);
                    }
                } else {
                    sendBroadCastRefreshThumbnailPage();
                }
                dataFromCameraReceived();
            }
            // The error branches are checked in order and at most one runs. The first four apply
            // only before any camera data has arrived; each shows the alert, marks data received
            // and interrupts the remaining logins.
            if (!cameraDataRecieved && !jsonObjectFromLogin.has("SessionKey") &&
                    resultCodeString.equals
                            (getString(R.string.error_cannot_login_because_the_master_has_activated_privacy_mode))) {

                showAlertDialog(resultCodeString);
                dataFromCameraReceived();
                // Recorded so that the last branch does not show the same privacy message again.
                privacyWasDisplayed=true;
                pool.shutdownNow();

            } else if (!cameraDataRecieved && !jsonObjectFromLogin.has("SessionKey") &&
                    resultCodeStatus.equals("fail_user_code")) {
                showAlertDialog(resultCodeString);
                dataFromCameraReceived();
                pool.shutdownNow();
            } else if (!cameraDataRecieved && !jsonObjectFromLogin.has("SessionKey") &&
                    resultCodeStatus.equals("pass_fail")) {
                showAlertDialog(resultCodeString);
                dataFromCameraReceived();
                pool.shutdownNow();
            } else if (!cameraDataRecieved && !jsonObjectFromLogin.has("SessionKey") &&
                    resultCodeStatus.equals("internal error")) {
                showAlertDialog(resultCodeString);
                dataFromCameraReceived();
                pool.shutdownNow();
            } else if (cameraDataRecieved && !jsonObjectFromLogin.has("SessionKey") &&
                    !privacyWasDisplayed &&
                    resultCodeString.equals
                            (getString(R.string.error_cannot_login_because_the_master_has_activated_privacy_mode))) {
                showAlertDialog(resultCodeString);
                pool.shutdownNow();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a successful login reply for the network setup flow. It builds
     * {"Network":{"Wifi":...,"Wired":{...}}} and submits it to wifiPool for the camera at
     * cameraNumber in the Wi-Fi camera list. Non-zero codes and replies without "params" send
     * nothing.
     */
    private void parseTheCameraDataForWifi(String result, CameraFromPMHModel CameraFromPMHModel, int cameraNumber) {

        JSONObject jsonObjectFromLogin;
        Random r = new Random();

        try {
            Log.d("login", "in parseTheCameraData");
            jsonObjectFromLogin = new JSONObject(result);
            if (jsonObjectFromLogin.has("Result-Code")) {

                int resultCode = jsonObjectFromLogin.getInt("Result-Code");
                resultCodeString = ResultCodes.returnDisplayResult(
                        jsonObjectFromLogin.getInt("Result-Code"), getApplicationContext());

                if (resultCode == 0) {
                    if (jsonObjectFromLogin.has("params")) {

                        JSONObject jsonObjectParamsToPostWifi = new JSONObject();
                        JSONObject jsonObjectParamsToPostWired = new JSONObject();
                        JSONObject sentdata = new JSONObject();
                        JSONObject wifiUPNP = new JSONObject();
                        JSONObject wifiWebService = new JSONObject();
                        JSONObject wifiDHCP = new JSONObject();
                        JSONArray wifiArray = new JSONArray();

                        JSONObject wiredUPNP = new JSONObject();
                        JSONObject wiredWebService = new JSONObject();
                        JSONObject wiredDHCP = new JSONObject();
                        JSONObject networkWificonfig = new JSONObject();
                        JSONObject networkConfig = new JSONObject();

                        try {
                            // In advanced mode the values come from the camera's network config
                            // model; otherwise a simple config with random ports, UPnP and DHCP
                            // enabled is used.
                            if (InsightBaseActivity.isAdvancedModeSelected() &&
                                    CameraFromPMHModel.getNetworkConfigModel()!= null) {
                                if (CameraFromPMHModel.getNetworkConfigModel().isWifiEnabled()) {

                                    // wifi config
                                    wifiWebService.put("Port", CameraFromPMHModel.getNetworkConfigModel().getWifiPort());
                                    jsonObjectParamsToPostWifi.put("WebService", wifiWebService);
                                    wifiUPNP.put("Enabled", CameraFromPMHModel.getNetworkConfigModel().isWifiUPnp());
                                    jsonObjectParamsToPostWifi.put("UPnP", wifiUPNP);
                                    jsonObjectParamsToPostWifi.put("SSID", CameraFromPMHModel.getNetworkConfigModel().getSSID());
                                    jsonObjectParamsToPostWifi.put("Passphrase", CameraFromPMHModel.getNetworkConfigModel().getPassword());
                                    wifiDHCP.put("Enabled", RuntimeStatusManager.getInstance().isDhcpStatus());
                                    jsonObjectParamsToPostWifi.put("DHCP", wifiDHCP);
                                    wifiArray.put(0, jsonObjectParamsToPostWifi);
                                } else {
                                    // org.json's put with a null value removes the key, so
                                    // networkWificonfig stays empty and "Wifi" becomes {} when
                                    // Wi-Fi is disabled.
                                    networkWificonfig.put("Wifi", null);
                                }
                                // wifiArray has an entry only when Wi-Fi is enabled; then "Wifi"
                                // is a one-element array.
                                if (wifiArray.length() > 0) {
                                    networkConfig.put("Wifi", wifiArray);
                                } else {
                                    networkConfig.put("Wifi", networkWificonfig);
                                }

                                wiredWebService.put("Port", CameraFromPMHModel.getNetworkConfigModel().getEthPort());
                                jsonObjectParamsToPostWired.put("WebService", wiredWebService);
                                // In advanced mode the wired DHCP flag comes from the same runtime
                                // DHCP status as the Wi-Fi one.
                                wiredDHCP.put("Enabled", RuntimeStatusManager.getInstance().isDhcpStatus());
                                wiredUPNP.put("Enabled", CameraFromPMHModel.getNetworkConfigModel().isEthUPnp());
                                jsonObjectParamsToPostWired.put("DHCP", wiredDHCP);
                                jsonObjectParamsToPostWired.put("UPnP", wiredUPNP);
                                networkConfig.put("Wired", jsonObjectParamsToPostWired);

                            } else {
                                // set simple config string
                                wifiWebService.put("Port", r.nextInt(10000) + 10000);
                                jsonObjectParamsToPostWifi.put("WebService", wifiWebService);
                                wifiUPNP.put("Enabled", true);
                                jsonObjectParamsToPostWifi.put("UPnP", wifiUPNP);
                                // A missing "ssid" or "password" in the runtime map is sent as an
                                // empty string.
                                jsonObjectParamsToPostWifi.put("SSID", RuntimeStatusManager.getInstance().getWifissidPass().get("ssid") != null ? RuntimeStatusManager.getInstance().getWifissidPass().get("ssid") : "");
                                jsonObjectParamsToPostWifi.put("Passphrase", RuntimeStatusManager.getInstance().getWifissidPass().get("password") != null ? RuntimeStatusManager.getInstance().getWifissidPass().get("password") : "");
                                wifiDHCP.put("Enabled", true);
                                jsonObjectParamsToPostWifi.put("DHCP", wifiDHCP);

                                wifiArray.put(0, jsonObjectParamsToPostWifi);
                                networkConfig.put("Wifi", wifiArray);

                                wiredWebService.put("Port", r.nextInt(10000) + 10000);
                                jsonObjectParamsToPostWired.put("WebService", wiredWebService);
                                // Wired reuses the same UPnP and DHCP objects as Wi-Fi, both with
                                // Enabled true.
                                jsonObjectParamsToPostWired.put("UPnP", wifiUPNP);
                                jsonObjectParamsToPostWired.put("DHCP", wifiDHCP);
                                networkConfig.put("Wired", jsonObjectParamsToPostWired);

                            }
                            // for both types the same
                            sentdata.put("Network", networkConfig);


                            // Requires a session id that is neither null nor "-1". The task gets
                            // the camera from the Wi-Fi camera list at cameraNumber, not the model
                            // passed to this method.
                            if ((RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi()
                                    .get(cameraNumber).getSessionID() != null) &&
                                    !RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi()
                                            .get(cameraNumber).getSessionID().equals("-1")) {
                                ServiceCallableSetNewDataForWifi ServiceCallableSetNewDataForWifi =
                                        new ServiceCallableSetNewDataForWifi(RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi()
                                                .get(cameraNumber), sentdata.toString());
                                wifiPool.submit(ServiceCallableSetNewDataForWifi);
                                Log.d("network response", "submitted final" + cameraNumber);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts jsonParamsToPost, encrypted with the session key and id, to cameraUrl. On a reply,
     * good receives a JSON object built from the second response header only. Any exception,
     * including a reply with fewer than two headers, goes to bad with the exception message. The
     * connection manager is shut down in every case.
     */
    public void setNewData(String cameraUrl, final String sessionKey, final String sessionID, String jsonParamsToPost,
                           final TAction<String> good, final TAction<String> bad) {

        String strResponse;
        HttpClient client = new DefaultHttpClient();
        // Both the connect timeout and the socket read timeout use the configured limit.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        try {

            final JSONObject sentdata = new JSONObject(jsonParamsToPost);
            HttpPost get = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentdata, cameraUrl, sessionID, sessionKey);

            HttpResponse response = client.execute(get);

            if (response != null) {

                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                strResponse = result.toString();
                good.execute(strResponse);
                Log.d("network response", ": " + strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
            Log.d("network response", ": " + e.getMessage());

        } finally {
            client.getConnectionManager().shutdown();
        }


    }

    /**
     * Sends the alert text as a local broadcast, so only receivers registered in this app process
     * see it.
     */
    private void showAlertDialog(String s) {

        Intent intent2 = new Intent("alertTheUser");
        intent2.putExtra("failString", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
    }

    /**
     * Reports a failed camera to the thumbnail screen along with its index.
     */
    private void cannotConnectFromThumbnail(String s, int cameraNumber) {

        Intent intent2 = new Intent("cannotConnectFromThumbnail");
        intent2.putExtra("failString", s);
        intent2.putExtra("cameraNumber", cameraNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * After the navigation broadcast, clears the session-over flag and resets the in-memory
     * failed-login counter; the count stored in SharedPreferences is not touched here.
     */
    public void sendBroadCastToMoveToTheNextPage() {

        Intent i = new Intent("siteLoginGoToThumbnalePage");
        LocalBroadcastManager.getInstance(SIteLoginExecuteLoginService.this).sendBroadcast(i);
        RuntimeStatusManager.getInstance().setSessionOver(false);
        ConstantsData.getInstance().setLoginCounter(0);
    }

    private void sendBroadCastRefreshThumbnailPage() {

        Intent i = new Intent("refreshThumbnailPage");
        LocalBroadcastManager.getInstance(SIteLoginExecuteLoginService.this).sendBroadcast(i);
    }

    /**
     * Asks the thumbnail screen to open video for this camera and clears the session-over flag.
     */
    private void enterVod(int cameraNumber) {

        Intent i = new Intent("enterVod");
        i.putExtra("cameraNumber",cameraNumber);
        LocalBroadcastManager.getInstance(SIteLoginExecuteLoginService.this).sendBroadcast(i);
        RuntimeStatusManager.getInstance().setSessionOver(false);
    }

    /**
     * Sends the login request and reports through the callbacks rather than a return value. The
     * first three response headers are copied into a JSON object keyed by header name. When its
     * "Result-Code" is 0, the decrypted body is added under "params" and passed to good; any other
     * code passes the header object to bad.
     */
    public void sendLoginRequest(final String cameraUrl, final String serverPassword, final String sessionID,
                                 final String sessionKey, String userName, String userCode, final int cameraNumber,
                                 final TAction<String> good, final TAction<String> bad) {

        String strResponse;
        final DefaultHttpClient client = new DefaultHttpClient();
        // The connect and socket read timeouts both use the configured limit.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpConnectionParams.setSoTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());


        final JSONObject sentdata = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            // With session id "-1" the request body is an empty object and carries no user
            // credentials.
            if (!sessionID.equals("-1")) {
                user.put("Name", userName.toLowerCase());
                user.put("Code", userCode);
                sentdata.put("User", user);
            }

            HttpPost get = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentdata, cameraUrl, sessionID, sessionKey);

            HttpResponse response = client.execute(get);
            if (response != null) {

                JSONObject result = new JSONObject();

                // Expects at least three headers. Fewer throw ArrayIndexOutOfBoundsException, and
                // a missing "Result-Code" header makes getInt throw; both reach bad through the
                // catch.
                result.put(response.getAllHeaders()[0].getName().trim(), response.getAllHeaders()[0].getValue().trim());
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                result.put(response.getAllHeaders()[2].getName().trim(), response.getAllHeaders()[2].getValue().trim());

                Log.d("response", "login attempt before resultCode" + result.toString());

                // getInt also accepts the header's string value, so "0" counts as success.
                if (result.getInt("Result-Code") == 0) {

                    String resultStringFromHttp = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                    result.put("params", new JSONObject(resultStringFromHttp));

                    strResponse = result.toString();

                    good.execute(strResponse);
                    Log.d("response", "login attempt" + strResponse);
                } else {
                    strResponse = result.toString();
                    // bad gets the header JSON, which lets the failure callback match
                    // "Result-Code" and the code's text.
                    bad.execute(strResponse);
                    Log.d("response", "login attempt bad" + strResponse);
                    Log.d("response", "login retry to :" + cameraNumber + " details : sessionId " + sessionID);
                }
            } else {
                InputStream inputStream = response.getEntity().getContent();
                strResponse = convertStreamToString(inputStream);
                Log.d("strResponse", strResponse);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Here bad gets only the exception message, not JSON, so the failure callback's
            // "Result-Code" checks do not match.
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Works like sendLoginRequest, but only the connect timeout is set and failures log less.
     */
    public void sendLoginRequestForWifi(final String cameraUrl, final String serverPassword, final String sessionID,
                                        final String sessionKey, String userName, String userCode, final int cameraNumber,
                                        final TAction<String> good, final TAction<String> bad) {

        String strResponse;
        final HttpClient client = new DefaultHttpClient();
        // No socket read timeout is set on this client.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        final JSONObject sentdata = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            if (!sessionID.equals("-1")) {
                user.put("Name", userName.toLowerCase());
                user.put("Code", userCode);
                sentdata.put("User", user);
            }

            HttpPost get = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentdata, cameraUrl, sessionID, sessionKey);
            HttpResponse response = client.execute(get);
            if (response != null) {

                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[0].getName().trim(), response.getAllHeaders()[0].getValue().trim());
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                result.put(response.getAllHeaders()[2].getName().trim(), response.getAllHeaders()[2].getValue().trim());

                Log.d("response", "login attempt before resultCode" + result.toString());

                if (result.getInt("Result-Code") == 0) {
                    String resultStringFromHttp = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                    result.put("params", new JSONObject(resultStringFromHttp));
                    strResponse = result.toString();
                    good.execute(strResponse);
                    Log.d("response", "login attempt" + strResponse);
                } else {
                    strResponse = result.toString();
                    bad.execute(strResponse);
                }
            } else {
                InputStream inputStream = response.getEntity().getContent();
                strResponse = convertStreamToString(inputStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("catch", "--- " + e);
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * synchronized so that callbacks on different pool threads do not lose increments. The server
     * params sync starts when finished reaches started - 1. For example, with 4 cameras it starts
     * on the third finished callback, and only if some camera has user type 4.
     */
    private synchronized void incrementThreads() {
        this.threadsCountFinished++;
        if (threadsCountFinished == threadsCountStarted - 1) {
            if (atLeastOneCameraLoginedSuccesfully) {
                if (isMasterUser()) {
                    SyncParamsService.startActionGetServerParams(this);
                }
            }
        }
    }

    /**
     * Walks the whole site list; true once any camera has user type 4, false for an empty list.
     */
    private boolean isMasterUser() {
        boolean masterUser = false;
        for (CameraFromPMHModel cameraFromPMHModel : RuntimeStatusManager.getInstance().
                getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList()) {
            if (cameraFromPMHModel.getCPUserType() == 4) {
                masterUser = true;
                break;
            }
        }
        return masterUser;
    }

    /**
     * synchronized so the write is seen by the other pool threads that read the flag.
     */
    private synchronized void dataFromCameraReceived() {
        // set it once if one received return it always
        this.cameraDataRecieved = true;
    }

    /**
     * The "\A" delimiter makes the whole stream a single token; an empty stream returns "".
     */
    public String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Posts a prepared network configuration to one camera's "/app/config/set" endpoint. call
     * always returns null.
     */
    class ServiceCallableSetNewDataForWifi implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        private String jsonParamsToPost;

        public ServiceCallableSetNewDataForWifi(CameraFromPMHModel cameraFromPMHModel, String jsonParamsToPost) {
            this.CameraFromPMHModel = cameraFromPMHModel;
            this.jsonParamsToPost = jsonParamsToPost;
        }

        @Override
        public String call() {
            String paramFromPingStatus = null;
            // An empty IP address falls back to the Wi-Fi IP, and port "0" falls back to the Wi-Fi
            // port.
            String cameraIp = CameraFromPMHModel.getIpAddress().equals("") ? CameraFromPMHModel.getWifiIpAddress() : CameraFromPMHModel.getIpAddress();
            String cameraHttPort = CameraFromPMHModel.getHttpPort().equals("0") ? CameraFromPMHModel.getWifiHttpPort() : CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getNewSessionKey();
            String sessionID = CameraFromPMHModel.getSessionID();
            String cameraUrl = "/app/config/set";

            // Success does nothing; failure broadcasts "wifiConfigurationChanged" with success
            // false.
            setNewData("http://" + cameraIp + ":" + cameraHttPort + cameraUrl,
                    SessionKey, sessionID, jsonParamsToPost, new TAction<String>() {
                        @Override
                        public void execute(String param) {

                        }
                    }, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            Intent i = new Intent("wifiConfigurationChanged");
                            i.putExtra("success", false);
                            LocalBroadcastManager.getInstance(SIteLoginExecuteLoginService.this).sendBroadcast(i);
                        }
                    });
            return paramFromPingStatus;
        }

    }

    /**
     * Performs one camera's login on a pool thread and handles its success or failure through the
     * shared counters and flags.
     */
    class ServiceCallable implements Callable {
        int cameraNumber;
        CameraFromPMHModel CameraFromPMHModel;
        String sessionID, sessionKey, serverPassword;

        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel, String serverPassword, String sessionID,
                               String sessionKey, int cameraNumber) {
            this.serverPassword = serverPassword;
            this.CameraFromPMHModel = cameraFromPMHModel;
            this.cameraNumber = cameraNumber;
            this.sessionID = sessionID;
            this.sessionKey = sessionKey;
        }

        @Override
        public String call() {
            String base_IP = CameraFromPMHModel.getIpAddress();
            String HTTP_PORT = CameraFromPMHModel.getHttpPort();
            // The session key and id are read again from the model when the task runs, replacing
            // the values given to the constructor.
            sessionKey = CameraFromPMHModel.getNewSessionKey();
            sessionID = CameraFromPMHModel.getSessionID();
            String CameraURL = "http://" + base_IP + ":" + HTTP_PORT + "/app/login";
            sendLoginRequest(CameraURL, serverPassword, sessionID, sessionKey, userName, userCode, cameraNumber,
                    new TAction<String>() {
                        @Override
                        public void execute(String param) {

                            // Parses only while the batch still expects replies, then counts this
                            // reply as finished.
                            if (threadsCountFinished < threadsCountStarted) {
                                parseTheCameraData(param, cameraNumber);
                                incrementThreads();
                            }
                            // we check this again it might be that it was finished since then
                            if (!cameraDataRecieved && (threadsCountFinished >= threadsCountStarted)) {
                                if (!activitySourceIsThumbnail) {
                                    showAlertDialog(resultCodeString);
                                }
                                dataFromCameraReceived();
                            }
                        }
                    },
                    new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            // A failed camera is counted as finished, and its session is marked
                            // "-1" so later batches skip it.
                            incrementThreads();
                            CameraFromPMHModel.setSessionKey("-1");
                            CameraFromPMHModel.setSessionID("-1");
                            if (!cameraDataRecieved && (threadsCountFinished >= threadsCountStarted)) {

                                if (!activitySourceIsThumbnail) {
                                    try {
                                        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance()
                                                .getSiteLoginOneSitePmhData();
                                        // If a block time is stored and the current timestamp is
                                        // more than 15 * 60 = 900 past it, the in-memory failure
                                        // counter starts again from 0.
                                        if (getSharedPreferences("loginCounter",
                                                MODE_PRIVATE).getLong(PROPERTY_DATE, -1) != -1 &&
                                                (getSharedPreferences("loginCounter",
                                                        MODE_PRIVATE).getLong(PROPERTY_DATE, -1) + 15 * 60) <
                                                        ConstantsData.getInstance()
                                                                .getCurrentTimestamp()) {
                                            ConstantsData.getInstance().setLoginCounter(0);
                                        }
                                        // Messages are matched in order: any "error" text means
                                        // the camera could not be reached, so it takes precedence
                                        // over the code checks below.
                                        if (param.contains("error")) {
                                            showAlertDialog(getString(R.string.thumbnail_activity_cannot_connect));
                                        } else if (param.contains("Result-Code") && param.contains("invalid user code")) {
                                            // Each invalid-code reply adds one. The sixth (counter
                                            // 6 > 5) stores this site and the time, and the check
                                            // below then shows the blocked message instead of the
                                            // code text.
                                            int counter = ConstantsData.getInstance().getLoginCounter();
                                            counter++;
                                            ConstantsData.getInstance().setLoginCounter(counter);
                                            SharedPreferences sharedPref;
                                            sharedPref = getSharedPreferences("loginCounter", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putInt(PROPERTY_LOGIN_ATTEMPT_COUNTER, counter);
                                            if (counter > 5) {
                                                editor.putString(PROPERTY_LOGIN_ATTEMPT_SITE_NAME,
                                                        siteLoginOneSitePmhData.getSiteUserId());
                                                editor.putLong(PROPERTY_DATE,
                                                        ConstantsData.getInstance().getCurrentTimestamp());
                                            }

                                            editor.apply();
                                            // Blocked only when the stored site matches this
                                            // site's user id and the stored count is above 5.
                                            if (getSharedPreferences("loginCounter", MODE_PRIVATE)
                                                    .getString(PROPERTY_LOGIN_ATTEMPT_SITE_NAME, "")
                                                    .equals(siteLoginOneSitePmhData.getSiteUserId()) && sharedPref.getInt(PROPERTY_LOGIN_ATTEMPT_COUNTER, 0) > 5) {
                                                showAlertDialog(getString(R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts));
                                            } else {
                                                JSONObject jsonObject = new JSONObject(param);
                                                resultCodeString = ResultCodes.returnDisplayResult(
                                                        jsonObject.getInt("Result-Code"), getApplicationContext());
                                                showAlertDialog(resultCodeString);
                                            }
                                        } else if (param.contains("Result-Code")) {
                                            JSONObject jsonObject = new JSONObject(param);
                                            resultCodeString = ResultCodes.returnDisplayResult(
                                                    jsonObject.getInt("Result-Code"), getApplicationContext());
                                            showAlertDialog(resultCodeString);
                                        } else {
                                            showAlertDialog(getString(R.string.there_was_a_general_error_with_the_request));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showAlertDialog(getString(R.string.there_was_a_general_error_with_the_request));
                                    }
                                } else {
                                    cannotConnectFromThumbnail("connection Refused", cameraNumber);
                                }
                            }
                            // Every failure marks data as received, even when no alert was shown,
                            // so later successes only refresh the thumbnail page.
                            dataFromCameraReceived();
                        }
                    });
            // The result is always null; all outcomes go through the callbacks.
            return null;
        }
    }

}
