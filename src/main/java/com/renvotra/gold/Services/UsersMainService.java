/*
 * Manages user accounts on the current site's cameras: listing, adding or updating, deleting,
 * posting a user set, and pushing a CMS parameter object. Static start methods store each
 * request's values in intent extras and in static fields. onHandleIntent reapplies the extras
 * through applyRequestExtras and dispatches by action. Dispatchers submit one Callable per camera,
 * or one to a chosen camera, to a fresh fixed thread pool. Each Callable calls an HTTP method
 * whose good or bad callback runs on the same thread. Shared counters and flags decide which
 * camera responses are parsed into RuntimeStatusManager and announced by local broadcast.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.EnabledCPUser;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.UsersModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
 * Each intent is handled on the IntentService worker thread, one at a time in arrival order. The
 * HTTP work then runs on pool threads, which call back into the parse methods and the shared
 * fields below.
 */
public class UsersMainService extends IntentService {
    /**
     * Action strings compared in onHandleIntent. A start method and its dispatch branch must use
     * the same constant, or the intent falls through every branch and nothing is done.
     */
    private static final String ACTION_UPDATE_CMS = "com.renvotra.gold.Services.action.update_cms";

    private static final String EXTRA_JSON_PARAM_ARRAY = "com.renvotra.gold.Services.action.extra_json_param_array";

    private static final String ACTION_GET_USERS_VOD_DIALOG = "action_get_users_vod_dialog";

    /**
     * Extra key holding the camera list index for ACTION_GET_USERS_VOD_DIALOG. A missing value
     * reads as -1 in onHandleIntent.
     */
    private static final String EXTRA_CAMERA_CHOSEN = "extra_camera_chosen";
    private static final String ACTION_DELETE_USER_77 = "com.renvotra.gold.Services.action.delete_user_77";
    private static final String ACTION_ADD_USER_78 = "com.renvotra.gold.Services.action.add_user_78";
    private static final String ACTION_ADD_USER_77 = "com.renvotra.gold.Services.action.add_user_77";
    private static final String ACTION_DELETE_USER_78 = "com.renvotra.gold.Services.action.delete_user78";
    private static final String ACTION_SET_USERS = "com.renvotra.gold.Services.action.set_users";

    private static final String ACTION_GET_USERS = "com.renvotra.gold.Services.action.get_users";
    /**
     * Set by claimCameraData or usersFromCameraRecieved when an add, delete or CMS success
     * response is taken for parsing. Once true it stays true for this service instance, and every
     * success callback that checks it skips parsing from then on.
     */
    private boolean cameraDataRecieved = false;
    /**
     * Guards the get-users parse. startServiceGetUsers resets it, usersFromCameraRecievedFinal
     * sets it after parseTheCameraData, and it is checked both before parsing and before sending
     * usersReceivedBroadCast.
     */
    private boolean cameraDataRecievedForUsers = false;
    /**
     * Reset when a CP-users or users query starts, and set when a CP-users response mentions "Id".
     * While it is false, a CP-users success callback starts the accounts query and parses the
     * control-panel users.
     */
    private boolean cameraDataRecievedForCPUsers = false;

    /**
     * Each dispatcher replaces this pool. Shutting it down right after submission refuses new
     * tasks but lets the submitted ones run.
     */
    private ExecutorService pool;
    /**
     * Set to the camera count of the current request, even in the get-users paths that submit a
     * single task. Callbacks compare threadsCountFinished against it to decide whether a response
     * still counts.
     */
    private int threadsCountStarted;
    /**
     * Only ever increased, through incrementThreads or claimCameraData, and never reset in this
     * class. Its value therefore carries over between requests handled by the same service
     * instance.
     */
    private int threadsCountFinished;
    /**
     * These request parameters are static, so all instances share them. The start methods write
     * them on the caller's thread, applyRequestExtras rewrites them on the worker, and the add and
     * delete HTTP methods read them from pool threads.
     */
    private static int userID;
    private static String alert_user_name_st;
    private static String alert_user_email_st;
    private static String alert_user_phone_st;
    private static boolean user_email_notification_cb_status;
    private static boolean user_login_notification_cb_status;
    private static boolean user_blocked_cb_status;
    private static boolean updateMode;
    private static long timestamp;
    private static int revisionNumber;
    private static int vodPermission77;
    private static int vodPermission78;
    private static int userIdForDeletionSake;
    /**
     * Display text of the last parsed result code, overwritten by each parse. With a
     * "display|status" code it holds the part before the bar.
     */
    String resultCodeString;
    private static int subType;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public UsersMainService() {
        super("UsersMainService");
    }

    /**
     * Begins with the control-panel users query. When that query succeeds, ServiceCallableCPUsers
     * itself starts the accounts query through startServiceGetUsers.
     */
    public static void startActionGetUsers(Context context) {
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_GET_USERS);
        context.startService(intent);
    }

    /**
     * The timestamp travels under "Timestamp", not the lowercase "timestamp" that
     * applyRequestExtras reads, so it leaves the static timestamp unchanged. Only handleSetUsers
     * receives it, as a parameter.
     */
    public static void startActionsetUsersForSync(Context context, String jsonParamsToPost,Long timestamp) {
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_SET_USERS);
        intent.putExtra("JSONusersToSync",jsonParamsToPost).putExtra("Timestamp",timestamp);
        context.startService(intent);
    }

    /**
     * The camera index must be valid for the site's camera list at the time the intent is handled;
     * otherwise the list lookup throws on the worker thread.
     */
    public static void startActionGetUsersForVODCallDialog(Context context, int initialCameraChosenForVod) {

        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_GET_USERS_VOD_DIALOG);
        intent.putExtra(EXTRA_CAMERA_CHOSEN,initialCameraChosenForVod);
        context.startService(intent);
    }
    /**
     * Stores the values both in static fields and as extras. When this intent is handled,
     * applyRequestExtras copies the extras back, so the static fields then hold this request's
     * user ID and timestamp.
     */
    public static  void startActionDeleteUser78(Context context,int userID,long timestamp)
    {
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_DELETE_USER_78);
        intent.putExtra("userIdForDeletionSake", userID).putExtra("timestamp", timestamp);
        userIdForDeletionSake = userID;
        UsersMainService.timestamp =timestamp;
        context.startService(intent);
    }

    /**
     * Follows the same pattern as the 78 variant, but carries a revision number instead of a
     * timestamp for the plain JSON delete request.
     */
    public static  void startActionDeleteUser77(Context context,int userID,int revisionNumber)
    {
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_DELETE_USER_77);
        intent.putExtra("userIdForDeletionSake", userID).putExtra("revisionNumber", revisionNumber);
        userIdForDeletionSake = userID;
        UsersMainService.revisionNumber =revisionNumber;
        context.startService(intent);
    }
    /**
     * The strings and flags feed the add or update request built in addUser78. vodPermission is
     * stored as vodPermission78, and subType and timestamp belong to this request as well. The
     * fields and the extras hold the same values, and applyRequestExtras reapplies the extras on
     * the worker.
     */
    public static  void startActionAddUser78(Context context,int userID ,String alert_user_name_st, String alert_user_email_st, String alert_user_phone_st,
                                             boolean user_email_notification_cb_status, boolean user_login_notification_cb_status, boolean user_blocked_cb_status,
                                             int vodPermission,boolean updateMode,long timestamp,int subType)
    {
        UsersMainService.userID =userID;
        UsersMainService.alert_user_name_st=alert_user_name_st;
        UsersMainService.alert_user_email_st=alert_user_email_st;
        UsersMainService.alert_user_phone_st=alert_user_phone_st;
        UsersMainService.user_email_notification_cb_status=user_email_notification_cb_status;
        UsersMainService.user_login_notification_cb_status= user_login_notification_cb_status;
        UsersMainService.user_blocked_cb_status=user_blocked_cb_status;
        UsersMainService.vodPermission78=vodPermission;
        UsersMainService.updateMode=updateMode;
        UsersMainService.timestamp = timestamp;
        UsersMainService.subType = subType;
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_ADD_USER_78);
        intent.putExtra("userID", userID).putExtra("alert_user_name_st", alert_user_name_st)
                .putExtra("alert_user_email_st", alert_user_email_st).putExtra("alert_user_phone_st", alert_user_phone_st)
                .putExtra("user_email_notification_cb_status", user_email_notification_cb_status)
                .putExtra("user_login_notification_cb_status", user_login_notification_cb_status)
                .putExtra("user_blocked_cb_status", user_blocked_cb_status).putExtra("vodPermission78", vodPermission)
                .putExtra("updateMode", updateMode).putExtra("timestamp", timestamp).putExtra("subType", subType);
        context.startService(intent);
    }
    /**
     * Mirrors the 78 variant, with a revision number and no subType or timestamp. updateMode later
     * decides whether ServiceCallableUserAdd77 posts to the add endpoint or the update endpoint.
     */
    public static  void startActionAddUser77(Context context,int userID ,String alert_user_name_st, String alert_user_email_st, String alert_user_phone_st,
                                             boolean user_email_notification_cb_status, boolean user_login_notification_cb_status, boolean user_blocked_cb_status,
                                             int vodPermission,boolean updateMode,int revisionNumber)
    {
        UsersMainService.userID =userID;
        UsersMainService.alert_user_name_st=alert_user_name_st;
        UsersMainService.alert_user_email_st=alert_user_email_st;
        UsersMainService.alert_user_phone_st=alert_user_phone_st;
        UsersMainService.user_email_notification_cb_status=user_email_notification_cb_status;
        UsersMainService.user_login_notification_cb_status= user_login_notification_cb_status;
        UsersMainService.user_blocked_cb_status=user_blocked_cb_status;
        UsersMainService.vodPermission77=vodPermission;
        UsersMainService.updateMode=updateMode;
        UsersMainService.revisionNumber = revisionNumber;
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_ADD_USER_77);
        intent.putExtra("userID", userID).putExtra("alert_user_name_st", alert_user_name_st)
                .putExtra("alert_user_email_st", alert_user_email_st).putExtra("alert_user_phone_st", alert_user_phone_st)
                .putExtra("user_email_notification_cb_status", user_email_notification_cb_status)
                .putExtra("user_login_notification_cb_status", user_login_notification_cb_status)
                .putExtra("user_blocked_cb_status", user_blocked_cb_status).putExtra("vodPermission77", vodPermission)
                .putExtra("updateMode", updateMode).putExtra("revisionNumber", revisionNumber);
        context.startService(intent);
    }

    /**
     * The string should be a JSON object. updateCMSParam parses it with new JSONObject, and if
     * parsing fails the "Cms" key is left out of the request.
     */
    public static void startActionUpdateCMS(Context context, String jsonArrayParamString) {
        Intent intent = new Intent(context, UsersMainService.class);
        intent.setAction(ACTION_UPDATE_CMS);
        intent.putExtra(EXTRA_JSON_PARAM_ARRAY, jsonArrayParamString);
        context.startService(intent);
    }


    /**
     * applyRequestExtras runs first so the static fields hold this intent's values before any
     * dispatcher or pool task reads them. getAction is dereferenced directly, so every intent sent
     * here needs an action. An unknown action matches no branch and does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        applyRequestExtras(intent);
        // Starts with the control-panel users; the accounts query follows from that query's
        // success callback.
        if (intent.getAction().equals(ACTION_GET_USERS)) {
            startServiceGetCPUsers();
        } else if (intent.getAction().equals(ACTION_SET_USERS)) {
            handleSetUsers(intent.getStringExtra("JSONusersToSync"),intent.getLongExtra("Timestamp",-1L));
        }
        else if (intent.getAction().equals(ACTION_GET_USERS_VOD_DIALOG)) {
            startServiceGetUsersForVod(intent.getIntExtra(EXTRA_CAMERA_CHOSEN,-1));
        }
        else if (intent.getAction().equals(ACTION_DELETE_USER_78)) {
            startServiceDeleteUser78();
        }
        else if (intent.getAction().equals(ACTION_DELETE_USER_77)) {
            startServiceDeleteUser77();
        }
        else if (intent.getAction().equals(ACTION_ADD_USER_77)) {
            startServiceAddUser77();
        }
        else if (intent.getAction().equals(ACTION_ADD_USER_78)) {
            startServiceAddUser78();
        }
        else if (intent.getAction().equals(ACTION_UPDATE_CMS)) {
            startServiceUpdateCMS(intent.getStringExtra(EXTRA_JSON_PARAM_ARRAY));
        }
    }

    /**
     * Submits a config read for the camera at cameraChosen on a one-thread pool and returns
     * without waiting. Site data must already be loaded, and the -1 produced by a missing extra
     * makes the list lookup throw.
     */
    private void startServiceGetUsersForVod(int cameraChosen) {
        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        pool = Executors.newFixedThreadPool(1);
        pool.submit(new ServiceCallable(SitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraChosen)));
        pool.shutdown();
    }

    /**
     * Sends the add or update to every camera of the site, one pool thread per camera, then blocks
     * the worker in awaitResults until every task has returned. addUser78 is synchronized on the
     * service, so the HTTP calls still run one after another. A site with no cameras makes
     * newFixedThreadPool(0) throw IllegalArgumentException.
     */
    private void startServiceAddUser78() {

        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(numberOfCameras);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        // The futures are kept only so awaitResults can wait on them; the results themselves come
        // back through the callbacks.
        for (int i = 0; i < numberOfCameras; i++) {
            Future fh = pool.submit(new ServiceCallableUserAdd78(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
            futuresOfPingStatusResult.add(fh);
        }
        // Shutdown still lets the queued tasks finish, so waiting on the futures afterwards
        // returns.
        pool.shutdown();
        // Blocking here keeps the worker busy, so the next queued intent starts only after every
        // camera call of this one has returned.
        awaitResults(futuresOfPingStatusResult);

    }
    /**
     * Uses the same fan-out as the 78 add, but addUser77 is not synchronized, so the cameras' HTTP
     * calls can overlap. The first success callback that finds cameraDataRecieved false and the
     * counter below the camera count parses its response.
     */
    private void startServiceAddUser77() {

        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(numberOfCameras);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            Future fh = pool.submit(new ServiceCallableUserAdd77(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
            futuresOfPingStatusResult.add(fh);
        }
        pool.shutdown();
        awaitResults(futuresOfPingStatusResult);

    }
    /**
     * Deletes the user held in userIdForDeletionSake on every camera. deleteUser78 is synchronized
     * on the service, so the per-camera calls run one at a time despite the pool size.
     */
    private void startServiceDeleteUser78() {

        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(numberOfCameras);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            Future fh = pool.submit(new ServiceCallableDeletion78(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
            futuresOfPingStatusResult.add(fh);
        }
        pool.shutdown();
        awaitResults(futuresOfPingStatusResult);

    }
    /**
     * Sends a plain JSON delete to every camera in parallel. Like the other fan-outs, it needs at
     * least one camera for the pool to be created.
     */
    private void startServiceDeleteUser77() {

        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(numberOfCameras);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            Future fh = pool.submit(new ServiceCallableDeletion77(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
            futuresOfPingStatusResult.add(fh);
        }
        pool.shutdown();
        awaitResults(futuresOfPingStatusResult);

    }



    /**
     * Pushes the CMS object to every camera. Unlike the add and delete paths it returns without
     * waiting, so onHandleIntent ends while the requests are still running on pool threads.
     */
    private void startServiceUpdateCMS(String jsonArrayParamString) {
        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();
        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(numberOfCameras);
        for (int i = 0; i < numberOfCameras; i++) {
            pool.submit(new ServiceCallableUpdateCMS(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i),jsonArrayParamString));
        }
        pool.shutdown();
    }

    /**
     * A null site leaves zero cameras. Math.max keeps the pool size at one because
     * newFixedThreadPool rejects zero, and in that case no task is submitted. When cameras exist,
     * each one gets the same JSON body, and the responses are only counted, not parsed or
     * broadcast.
     */
    private void handleSetUsers(String jsonToPost, Long timestamp) {
        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();

        int numberOfCameras = 0;
        if (SitesFromDbModel != null) {
            numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();
        }
        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(Math.max(1, numberOfCameras));
        for (int i = 0; i < numberOfCameras; i++) {
            pool.submit(new ServiceCallableSetUsers(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i),jsonToPost));
        }
        pool.shutdown();
    }

    /**
     * Called from the CP-users success callback on a pool thread, not from onHandleIntent. Both
     * received flags are reset, then one task goes to the first camera whose session key is
     * neither null nor "-1". Example: keys null, "-1" and "k7" give a single task for index 2. If
     * no camera qualifies, nothing is submitted and no usersReceivedBroadCast is sent.
     */
    private void startServiceGetUsers() {
        cameraDataRecievedForUsers = false;
        cameraDataRecievedForCPUsers = false;
        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();

        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        // One thread is enough because the loop breaks after its first submission.
        pool = Executors.newFixedThreadPool(1);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            // The null test comes before equals, which would otherwise throw on a camera with no
            // session key.
            if(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getSessionKey()!=null) {
                // only the first camera with a valid session key is queried
                if(!SitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getSessionKey().equals("-1")) {
                    Future fh = pool.submit(new ServiceCallable(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
                    futuresOfPingStatusResult.add(fh);
                    break;
                }
            }
        }
        pool.shutdown();
    }

    /**
     * Only the CP flag is reset here; cameraDataRecievedForUsers is reset later, when
     * startServiceGetUsers runs from the success callback. The query goes to the first camera with
     * a usable session key.
     */
    private void startServiceGetCPUsers() {
        cameraDataRecievedForCPUsers = false;
        SitesFromDbModel SitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();

        int numberOfCameras = SitesFromDbModel.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        pool = Executors.newFixedThreadPool(1);

        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            if(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getSessionKey()!=null) {
                // only the first camera with a valid session key is queried
                if(!SitesFromDbModel.getCameraFromPMHModelArrayList().get(i).getSessionKey().equals("-1")) {
                    Future fh = pool.submit(new ServiceCallableCPUsers(SitesFromDbModel.getCameraFromPMHModelArrayList().get(i)));
                    futuresOfPingStatusResult.add(fh);
                    break;
                }
            }
        }
        pool.shutdown();
    }

    /**
     * Turns one add, update or CMS response into the "userAddedUpdatedStatus" broadcast. Two
     * shapes are read: a "Result-Code" value, where 0 means success, and a "ResultCode" value
     * mapped by ResultCodes.returnIntegerResult, where a "display|status" string is split on the
     * bar. Example: a mapped "Saved|request successful" gives status "request successful" and a
     * true extra. A JSON parse failure sends false.
     */
    private void parseTheCameraAddUser(String param) {
        String resultCodeStatus = "";
        Intent intent = new Intent("userAddedUpdatedStatus");
        try {
            JSONObject jsonObjectFromGetUsers = new JSONObject(param);
            // This is the shape that addUser78 and updateCMSParam build from a response header;
            // only code 0 counts as success.
            if (jsonObjectFromGetUsers.has("Result-Code")) {
                ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("Result-Code"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("Result-Code"),getApplicationContext());

                if (jsonObjectFromGetUsers.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            // This is the body shape from the plain JSON endpoints. A mapped code without a bar
            // leaves the status as it was, which counts as failure unless "Result-Code" already
            // set "ok".
            if (jsonObjectFromGetUsers.has("ResultCode")) {
                String resultCode=  ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("ResultCode"),getApplicationContext());
                if(resultCode.contains("|"))
                {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString= parts[0];
                    resultCodeStatus = parts[1];
                }

            }
            // Any other status, including the empty one left when neither key is present,
            // broadcasts false.
            if (resultCodeStatus.equals("request successful") || resultCodeStatus.equals("ok")) {
                intent.putExtra("userAddedUpdated", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                intent.putExtra("userAddedUpdated", false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            intent.putExtra("userAddedUpdated", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }



    }

    /**
     * Posts a JSON object encrypted by AESNewCrypt with the camera's session ID and key. It hands
     * good a JSON object holding only the second response header (index 1) by name and value; the
     * body is not read. Invalid JSON, a failed request, or a reply with fewer than two headers
     * ends in bad with the exception message. The client's connection manager is shut down in
     * every case.
     */
    public void setUsersData(String serverUrl, String sessionKey,String sessionId, String jsonParamsToPost, final TAction<String> good, final TAction<String> bad) {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        try {
            JSONObject sentData = new JSONObject(jsonParamsToPost);
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl,sessionId,sessionKey);

            final HttpResponse response = client.execute(post);
            if (response != null) {

                JSONObject result = new JSONObject();
                // Header index 1 is taken by position, so the reply must carry at least two
                // headers. Callers read the header back under its own name, such as "Result-Code".
                result.put(response.getAllHeaders()[1].getName().trim(),response.getAllHeaders()[1].getValue().trim());

                String strResponse = result.toString();
                good.execute(strResponse);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * Reads the result code the same way as parseTheCameraAddUser, but a status containing
     * "invalid ID" also counts as deleted, so a user the camera no longer knows is reported as
     * removed. The "userDeletedStatus" broadcast carries the boolean "userDeleted" and the raw
     * response under "param".
     */
    private void parseTheCameraDataDeletion(String param) {
        String resultCodeStatus = "";

        try {
            JSONObject jsonObjectFromGetUsers = new JSONObject(param);

            if (jsonObjectFromGetUsers.has("Result-Code")) {
                ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("Result-Code"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("Result-Code"),getApplicationContext());
                if(jsonObjectFromGetUsers.getInt("Result-Code")==0)
                {resultCodeStatus = "ok";}

            }
            if (jsonObjectFromGetUsers.has("ResultCode")) {
                String resultCode=  ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("ResultCode"),getApplicationContext());
                if(resultCode.contains("|"))
                {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString= parts[0];
                    resultCodeStatus = parts[1];
                }

            }

            if(resultCodeStatus.equals("request successful")||resultCodeStatus.equals("ok")||resultCodeStatus.contains("invalid ID")) {
                Intent intent = new Intent("userDeletedStatus");
                intent.putExtra("userDeleted",true);
                intent.putExtra("param",param);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            else{
                Intent intent = new Intent("userDeletedStatus");
                intent.putExtra("userDeleted",false);
                intent.putExtra("param",param);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            Intent intent = new Intent("userDeletedStatus");
            intent.putExtra("userDeleted",false);
            intent.putExtra("param",param);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
    /**
     * Parses a config or accounts response only when its status is "ok"; any other status leaves
     * the stored users unchanged and sends nothing. Users come from params.Accounts.Accounts, from
     * a top-level "ServerUsers" array, or from both, in which case the second parse replaces the
     * first list. Control-panel labels are then merged in, and usersReceivedBroadCast goes out
     * unless this run already sent it.
     */
    private void parseTheCameraData(String param) {
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectFromGetUsers = new JSONObject(param);


            if (jsonObjectFromGetUsers.has("Result-Code")) {
                ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("Result-Code"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("Result-Code"),getApplicationContext());
                if(jsonObjectFromGetUsers.getInt("Result-Code")==0)
                {resultCodeStatus = "ok";}

            }
            if (jsonObjectFromGetUsers.has("ResultCode")) {
                String resultCode=  ResultCodes.returnIntegerResult(jsonObjectFromGetUsers.getInt("ResultCode"));
                resultCodeString = ResultCodes.returnDisplayResult(jsonObjectFromGetUsers.getInt("ResultCode"),getApplicationContext());
                if(resultCode.contains("|"))
                {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString= parts[0];
                    resultCodeStatus = parts[1];
                }

            }

            if(resultCodeStatus.equals("ok")) {
                JSONArray jsonArrayUsers = null;
                if (jsonObjectFromGetUsers.has("params")&&
                        jsonObjectFromGetUsers.getJSONObject("params").has("Accounts")) {
                    jsonArrayUsers=jsonObjectFromGetUsers.getJSONObject("params").getJSONObject("Accounts").getJSONArray("Accounts");
                    // addUser78 and deleteUser78 build their requests from this stored raw array.
                    RuntimeStatusManager.getInstance().setUsersJsonArray(jsonObjectFromGetUsers.getJSONObject("params").getJSONObject("Accounts").getJSONArray("Accounts"));

                    parseTheUsers(jsonArrayUsers);
                }
                if (jsonObjectFromGetUsers.has("ServerUsers")) {
                    jsonArrayUsers=jsonObjectFromGetUsers.getJSONArray("ServerUsers");
                    parseTheUsers(jsonArrayUsers);
                }

                JSONArray arrayEnabledCPUsers = null;
                if (jsonObjectFromGetUsers.has("EnabledCPUsers")) {
                    arrayEnabledCPUsers=jsonObjectFromGetUsers.getJSONArray("EnabledCPUsers");
                    parseTheEnabledUsers(arrayEnabledCPUsers);
                }

                // Runs after either list may have changed, so each user picks up the label of the
                // enabled CP user with the matching ID.
                setCPlabelsOnUsers();

                // The flag is checked before usersFromCameraRecievedFinal sets it, so a second
                // parse in the same run refreshes the data but sends no second broadcast.
                if(!cameraDataRecievedForUsers)
                {
                    Intent intent = new Intent("usersReceivedBroadCast");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }


                usersFromCameraRecievedFinal();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads control-panel users from the "params" object that getUsers adds to the response. A
     * present, non-null "Users" array, empty or not, replaces the enabled CP user list. A missing
     * or null "Users" changes nothing, and a response without "params" throws a JSONException that
     * is only logged.
     */
    private void parseTheControlPanelData(String param) {
        try {
            JSONObject jsonObjectFromGetControlPanelUsers = new JSONObject(param);
            JSONArray arrayEnabledCPUsers = null;
            if (jsonObjectFromGetControlPanelUsers.getJSONObject("params").has("Users") &&
                    !jsonObjectFromGetControlPanelUsers.getJSONObject("params").isNull("Users")) {
                arrayEnabledCPUsers = jsonObjectFromGetControlPanelUsers.getJSONObject("params").getJSONArray("Users");
                parseTheEnabledUsers(arrayEnabledCPUsers);
            }
            else if (jsonObjectFromGetControlPanelUsers.getJSONObject("params").has("Users") &&
                    !jsonObjectFromGetControlPanelUsers.getJSONObject("params").isNull("Users") &&
                    jsonObjectFromGetControlPanelUsers.getJSONObject("params").getJSONArray("Users").length() == 0) {
                arrayEnabledCPUsers = new JSONArray();
                parseTheEnabledUsers(arrayEnabledCPUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds EnabledCPUser entries from either key pair, Id/Label or UserID/UserLabel; when both
     * pairs appear, the later UserID/UserLabel values win. An entry that fails to parse is logged
     * and dropped. The finished list, which is empty for an empty array, replaces the one in
     * RuntimeStatusManager.
     */
    private void parseTheEnabledUsers(JSONArray arrayEnabledCPUsers) {

        ArrayList<EnabledCPUser> enabledCPUserArrayList =new ArrayList<>();
        for (int i = 0; i < arrayEnabledCPUsers.length(); i++) {
            EnabledCPUser enabledCPUser = new EnabledCPUser();
            try {
                if(arrayEnabledCPUsers.getJSONObject(i).has("Id")) {
                    enabledCPUser.setUserID(arrayEnabledCPUsers.getJSONObject(i).getInt("Id"));
                }
                if(arrayEnabledCPUsers.getJSONObject(i).has("Label")) {
                    enabledCPUser.setUserLabel(arrayEnabledCPUsers.getJSONObject(i).getString("Label"));
                }
                if(arrayEnabledCPUsers.getJSONObject(i).has("UserID")) {
                    enabledCPUser.setUserID(arrayEnabledCPUsers.getJSONObject(i).getInt("UserID"));
                }
                if(arrayEnabledCPUsers.getJSONObject(i).has("UserLabel")) {
                    enabledCPUser.setUserLabel(arrayEnabledCPUsers.getJSONObject(i).getString("UserLabel"));
                }
                enabledCPUserArrayList.add(enabledCPUser);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        RuntimeStatusManager.getInstance().setEnabledCPUserArrayList(enabledCPUserArrayList);
        }


    /**
     * For every stored user, scans all enabled CP users and copies the label whose user ID equals
     * the user's CP user ID. With duplicate IDs the last match wins, and users without a match
     * keep their current label. Nothing happens if either list is null. The work grows with the
     * number of users times the number of CP users.
     */
    private void setCPlabelsOnUsers()
    {
        ArrayList<UsersModel> usersDetailsModelArrayList =  RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList();
        ArrayList<EnabledCPUser>  enabledCPUserArrayList = RuntimeStatusManager.getInstance().getEnabledCPUserArrayList();
        if(usersDetailsModelArrayList!=null &&enabledCPUserArrayList!=null) {
            for (int j = 0; j < usersDetailsModelArrayList.size(); j++) {
                for (int i = 0; i < enabledCPUserArrayList.size(); i++) {
                    if (usersDetailsModelArrayList.get(j).getCPUserID() == enabledCPUserArrayList.get(i).getUserID()) {
                        usersDetailsModelArrayList.get(j).setCPUserLabel(enabledCPUserArrayList.get(i).getUserLabel());
                    }
                }
            }
            RuntimeStatusManager.getInstance().setUsersDetailsModelArrayList(usersDetailsModelArrayList);
        }
    }

    /**
     * Accepts two account layouts in one pass. One uses EmailNotification, User.Id, Phone, Type,
     * Blocked and Name; the other uses AlarmEnabled, CPUserID, PhoneNo, ServerUserProfileID,
     * UserBlocked, UserID and UserName. The second layout's keys are read later, so they win when
     * both appear. Example: {"User":{"Id":5},"Name":"ann","Type":2} gives CP user ID 5, user ID 5,
     * name "ann" and profile ID 2. A failing entry is dropped, and the new list replaces the
     * stored one.
     */
    private void parseTheUsers(JSONArray jsonArrayUsers) {

        ArrayList<UsersModel> usersDetailsModelArrayList =new ArrayList<>();
        for (int i = 0; i < jsonArrayUsers.length(); i++) {
            UsersModel usersModel = new UsersModel();
            try {
                if(jsonArrayUsers.getJSONObject(i).has("EmailNotification")) {
                    usersModel.setAlarmEnabled(jsonArrayUsers.getJSONObject(i).getJSONObject("EmailNotification").getBoolean("Enabled"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("User")) {
                    usersModel.setCPUserID(jsonArrayUsers.getJSONObject(i).getJSONObject("User").getInt("Id"));
                }


                if(jsonArrayUsers.getJSONObject(i).has("Email")) {
                    usersModel.setEmail(jsonArrayUsers.getJSONObject(i).getString("Email"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("NotifyMasterOnVod")) {
                    usersModel.setNotifyMasterOnLogin(jsonArrayUsers.getJSONObject(i).getJSONObject("NotifyMasterOnVod").getBoolean("Enabled"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("Phone")) {
                    usersModel.setPhoneNo(jsonArrayUsers.getJSONObject(i).getString("Phone"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("Type")) {
                    usersModel.setServerUserProfileID(jsonArrayUsers.getJSONObject(i).getInt("Type"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("Blocked")) {
                    usersModel.setUserBlocked(jsonArrayUsers.getJSONObject(i).getBoolean("Blocked"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("User")) {
                    usersModel.setUserID(jsonArrayUsers.getJSONObject(i).getJSONObject("User").getInt("Id"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("Name")) {
                    usersModel.setUserName(jsonArrayUsers.getJSONObject(i).getString("Name"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("AlarmEnabled")) {
                    usersModel.setAlarmEnabled(jsonArrayUsers.getJSONObject(i).getBoolean("AlarmEnabled"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("CPUserID")) {
                    usersModel.setCPUserID(jsonArrayUsers.getJSONObject(i).getInt("CPUserID"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("CPUserLabel")) {
                    usersModel.setCPUserLabel(jsonArrayUsers.getJSONObject(i).getString("CPUserLabel"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("CodeEnabled")) {
                    usersModel.setCodeEnabled(jsonArrayUsers.getJSONObject(i).getBoolean("CodeEnabled"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("Email")) {
                    usersModel.setEmail(jsonArrayUsers.getJSONObject(i).getString("Email"));
                }
                // A NotifyMasterOnLogin flag is ignored on entries that also carry "ControlPanel",
                // which leaves any NotifyMasterOnVod value in place.
                if(jsonArrayUsers.getJSONObject(i).has("NotifyMasterOnLogin"))
                {
                    if(!jsonArrayUsers.getJSONObject(i).has("ControlPanel"))
                    {
                        usersModel.setNotifyMasterOnLogin(jsonArrayUsers.getJSONObject(i).getBoolean("NotifyMasterOnLogin"));
                    }
                }
                if(jsonArrayUsers.getJSONObject(i).has("PhoneNo")) {
                    usersModel.setPhoneNo(jsonArrayUsers.getJSONObject(i).getString("PhoneNo"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("ServerUserProfileID")) {
                    usersModel.setServerUserProfileID(jsonArrayUsers.getJSONObject(i).getInt("ServerUserProfileID"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("UserBlocked")) {
                    usersModel.setUserBlocked(jsonArrayUsers.getJSONObject(i).getBoolean("UserBlocked"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("UserID")) {
                    usersModel.setUserID(jsonArrayUsers.getJSONObject(i).getInt("UserID"));
                }
                if(jsonArrayUsers.getJSONObject(i).has("UserName")) {
                    usersModel.setUserName(jsonArrayUsers.getJSONObject(i).getString("UserName"));
                }
                usersDetailsModelArrayList.add(usersModel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RuntimeStatusManager.getInstance().setUsersDetailsModelArrayList(usersDetailsModelArrayList);
    }


    /**
     * Adds nothing to IntentService's own teardown; the pools are neither shut down nor awaited
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the full accounts list for a camera config set and posts it encrypted. It is
     * synchronized on the service, so the parallel per-camera tasks and any getUsers or
     * deleteUser78 calls take turns. There are three cases. Outside update mode with a new ID, the
     * user is appended. In update mode, the entry with that User.Id and a "Type" key is replaced.
     * Outside update mode with an existing ID, the list is sent unchanged. good runs only when the
     * Result-Code header value is 0; otherwise bad receives the header JSON.
     */
    public synchronized void addUser78(String serverUrl, String sessionKey, String sessionId, final TAction<String> good, final TAction<String> bad)
    {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONArray userJsonArray = RuntimeStatusManager.getInstance().getUsersJsonArray();

        JSONObject sentData = new JSONObject();
        JSONObject sentDatafinal = new JSONObject();
        JSONObject userParams = new JSONObject();
        JSONObject alarm = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject notifyMasterOnLogin = new JSONObject();
        try {
            HttpPost post = new HttpPost(serverUrl);
            sentData.put("Timestamp",timestamp);
            // A null stored array throws inside this try, in userExist or in the update loop, so
            // bad runs and nothing is sent.
            if(!updateMode&& !userExist(userJsonArray,userID)) {

                // The payload shape is {"Accounts":{"Timestamp":t,"Accounts":[...]}}. The name is
                // lowercased, Blocked is sent as false, and Type carries vodPermission78.
                userParams.put("Name", alert_user_name_st.toLowerCase());
                userParams.put("Email", alert_user_email_st);
                userParams.put("Phone", alert_user_phone_st);
                alarm.put("Enabled",user_email_notification_cb_status);
                userParams.put("EmailNotification",alarm);
                notifyMasterOnLogin.put("Enabled",user_login_notification_cb_status);
                userParams.put("NotifyMasterOnVod",notifyMasterOnLogin);
                user.put("Id",userID);
                userParams.put("User",user);
                userParams.put("Blocked",false);
                userParams.put("Type",vodPermission78);
                userParams.put("SubType",subType);
                // put appends to the array object itself and returns it, so the new entry stays in
                // that array after this call.
                sentData.put("Accounts", userJsonArray.put(userParams));
                sentDatafinal.put("Accounts",sentData);
            }
            else  if(updateMode ||!userExist(userJsonArray,userID))
            {
                // If no entry matches, sentDatafinal stays empty and an empty object is encrypted
                // and sent.
                for (int i = 0; i < userJsonArray.length(); i++) {
                    if (userJsonArray.getJSONObject(i).has("Type") &&
                            userJsonArray.getJSONObject(i).getJSONObject("User").has("Id")&&
                            userJsonArray.getJSONObject(i).getJSONObject("User").getInt("Id")==userID) {

                        userParams.put("Name", alert_user_name_st.toLowerCase());
                        userParams.put("Email", alert_user_email_st);
                        userParams.put("Phone", alert_user_phone_st);
                        alarm.put("Enabled",user_email_notification_cb_status);
                        userParams.put("EmailNotification",alarm);
                        notifyMasterOnLogin.put("Enabled",user_login_notification_cb_status);
                        userParams.put("NotifyMasterOnVod",notifyMasterOnLogin);
                        user.put("Id",userID);
                        userParams.put("User",user);
                        userParams.put("Blocked",false);
                        userParams.put("Type",vodPermission78);
                        userParams.put("SubType",subType);
                        // put(i, ...) overwrites the matched entry in place, which drops any keys
                        // of the old entry that are not rebuilt here.
                        userJsonArray.put(i,userParams);
                        sentData.put("Accounts", userJsonArray);
                        sentDatafinal.put("Accounts",sentData);
                        break;

                    }
                }
            }
            else
            {
                // Adding an ID that already exists, outside update mode, resends the current list
                // as it is.
                sentData.put("Accounts", userJsonArray);
                sentDatafinal.put("Accounts",sentData);
            }

            HttpPost postEncrypt = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentDatafinal,serverUrl,sessionId,sessionKey);
            final HttpResponse response = client.execute(postEncrypt);
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(),response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
                // getInt also accepts a numeric string, which is the form a header value arrives
                // in here.
                if(result.has("Result-Code")&&result.getInt("Result-Code")==0) {
                    good.execute(strResponse);
                }
                else{
                    bad.execute(strResponse);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds "+e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Scans linearly for an entry whose User.Id equals newUser and stops at the first match. An
     * entry without a "User" object throws a JSONException; it is logged and that entry is
     * skipped. An empty array gives false.
     */
    private boolean userExist(JSONArray usersArray,int newUser) {
        boolean userExist = false;
        for (int i = 0; i < usersArray.length(); i++) {
            try {
                if(usersArray.getJSONObject(i).getJSONObject("User").has("Id")&&
              usersArray.getJSONObject(i).getJSONObject("User").getInt("Id")==newUser)
                {
                    userExist = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userExist;
    }


    /**
     * Sends a plain, unencrypted JSON body. In add mode the user goes into a one-element
     * ServerUsersList with UserID -1 and the given ID as CPUserID. In update mode the fields sit
     * at the top level, together with UserID and UserBlocked. The whole response body goes to good
     * whatever its result code, and parseTheCameraAddUser decides success. The method is not
     * synchronized, so calls from different pool threads can overlap.
     */
    public void addUser77(String serverUrl, String sessionKey, final TAction<String> good, final TAction<String> bad) {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());



        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = new HttpPost(serverUrl);
            sentData.put("ClientDateTime","1349381451");
            sentData.put("SessionKey",sessionKey);
            sentData.put("RevisionNumber",revisionNumber);
            if(!updateMode) {
                JSONArray jsonArray = new JSONArray();
                JSONObject userParams = new JSONObject();

                userParams.put("UserName", alert_user_name_st.toLowerCase());
                userParams.put("Email", alert_user_email_st);
                userParams.put("PhoneNo", alert_user_phone_st);
                userParams.put("AlarmEnabled",user_email_notification_cb_status);
                userParams.put("NotifyMasterOnLogin",user_login_notification_cb_status);
                userParams.put("CodeEnabled",false);
                userParams.put("PMHUser",false);
                userParams.put("ServerUserProfileID",vodPermission77);
                userParams.put("CPUserID",userID);
                userParams.put("UserID",-1);

                // put returns the array, so the one-element list is stored directly.
                sentData.put("ServerUsersList", jsonArray.put(userParams));

            }
            else{
                sentData.put("UserName",alert_user_name_st);
                sentData.put("Email",alert_user_email_st);
                sentData.put("PhoneNo",alert_user_phone_st);
                sentData.put("AlarmEnabled",user_email_notification_cb_status);
                sentData.put("NotifyMasterOnLogin",user_login_notification_cb_status);
                sentData.put("UserBlocked",user_blocked_cb_status);
                sentData.put("ServerUserProfileID",vodPermission77);
                sentData.put("UserID",userID);
                sentData.put("RevisionNumber",revisionNumber);
            }

            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            final HttpResponse response = client.execute(post);
            if (response != null) {
                final InputStream content = response.getEntity().getContent();
                String strResponse = convertStreamToString(content);

                Log.d("HTTPsss",strResponse);

                good.execute(strResponse);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds "+e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Shared by the accounts query (/app/config/get) and the CP-users query (/app/users/get). The
     * request body is {"Accounts":""}, encrypted. The reply joins header index 1 with the
     * decrypted body under "params", which is where parseTheCameraData and
     * parseTheControlPanelData look. A body that does not decrypt to a JSON object ends in bad.
     * The method is synchronized on the service, so a call started while another is still inside
     * its callback waits for that call to finish.
     */
    public synchronized void getUsers(String serverUrl, String sessionKey, String sessionId, final TAction<String> good, final TAction<String> bad) {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        try {
            sentData.put("Accounts","");
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl,sessionId,sessionKey);
            final HttpResponse response = client.execute(post);
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(),response.getAllHeaders()[1].getValue().trim());
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                result.put("params", new JSONObject(decryptedData));
                String strResponse = result.toString();


                good.execute(strResponse);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on getUsers " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }


    /**
     * Drops the entry whose User.Id equals userIdForDeletionSake from the stored array and posts
     * the rest encrypted, in the same envelope that addUser78 uses. remove changes the array in
     * place. An empty array leaves sentDatafinal empty, and an empty object is sent. good receives
     * the header JSON without any check of its code; parseTheCameraDataDeletion judges it.
     */
    public synchronized void deleteUser78(String serverUrl, String sessionKey, String sessionId, final TAction<String> good, final TAction<String> bad)
    {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONArray userJsonArray = RuntimeStatusManager.getInstance().getUsersJsonArray();
        JSONObject sentData = new JSONObject();
        JSONObject sentDatafinal = new JSONObject();
        try {
            HttpPost post = new HttpPost(serverUrl);
            // The static timestamp set by the last add or delete request is sent alongside the
            // accounts.
            sentData.put("Timestamp",timestamp);
            for (int i = 0; i < userJsonArray.length(); i++) {
                if (userJsonArray.getJSONObject(i).getJSONObject("User").has("Id")&&
                            userJsonArray.getJSONObject(i).getJSONObject("User").getInt("Id")==userIdForDeletionSake) {
                    userJsonArray.remove(i);
                    sentData.put("Accounts", userJsonArray);
                    sentDatafinal.put("Accounts",sentData);
                }
                else{
                    sentData.put("Accounts", userJsonArray);
                    sentDatafinal.put("Accounts",sentData);
                }
            }
            HttpPost postEncrypt = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentDatafinal,serverUrl,sessionId,sessionKey);
            final HttpResponse response = client.execute(postEncrypt);
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(),response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
                good.execute(strResponse);

            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds "+e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Sends a plain JSON delete that names one account in AccountIDList, with DeleteAll false and
     * the current revisionNumber. The reply body goes to good unjudged, for
     * parseTheCameraDataDeletion.
     */
    public void deleteUser77(String serverUrl, String sessionKey, final TAction<String> good, final TAction<String> bad)
    {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = new HttpPost(serverUrl);
            sentData.put("ClientDateTime","1349381451");
            sentData.put("SessionKey",sessionKey);
            sentData.put("DeleteAll",false);
            sentData.put("RevisionNumber",revisionNumber);
            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            sentData.put("AccountIDList", jsonArray.put(jsonObject.put("AccountId",userIdForDeletionSake)));



            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);

            final HttpResponse response = client.execute(post);
            if (response != null) {
                final InputStream content = response.getEntity().getContent();
                String strResponse = convertStreamToString(content);
                Log.d("HTTPsss",strResponse);

                good.execute(strResponse);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds "+e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }
    /**
     * Wraps the parsed object as "Cms" and posts it encrypted, in the same way as setUsersData. If
     * jsonParam is not valid JSON, the error is logged and put with a null value leaves "Cms" out,
     * so an empty object is sent. good receives the second response header as JSON, and any thrown
     * exception goes to bad.
     */
    public void updateCMSParam(String serverUrl, String sessionKey, String sessionId, String  jsonParam, final TAction<String> good, final TAction<String> bad) {
        final HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        JSONObject jsonArrayParam = null;
        try {
            jsonArrayParam = new JSONObject(jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpPost post = new HttpPost(serverUrl);
            sentData.put("Cms",jsonArrayParam);

            HttpPost postEncrypt = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl,sessionId,sessionKey);

            final HttpResponse response = client.execute(postEncrypt);

                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(),response.getAllHeaders()[1].getValue().trim());

                String strResponse = result.toString();

            good.execute(strResponse);

        } catch (final Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream gives an empty string.
     */
    private String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Each value falls back to the current static value when its extra is absent, so an intent
     * without "timestamp", for example, keeps whatever the last request set. The three strings
     * change together, and only when "alert_user_name_st" is present. Example: a get-users intent
     * carries none of these keys and leaves every field as it was.
     */
    private static void applyRequestExtras(Intent intent) {
        userIdForDeletionSake = intent.getIntExtra("userIdForDeletionSake", userIdForDeletionSake);
        userID = intent.getIntExtra("userID", userID);
        timestamp = intent.getLongExtra("timestamp", timestamp);
        revisionNumber = intent.getIntExtra("revisionNumber", revisionNumber);
        subType = intent.getIntExtra("subType", subType);
        vodPermission77 = intent.getIntExtra("vodPermission77", vodPermission77);
        vodPermission78 = intent.getIntExtra("vodPermission78", vodPermission78);
        updateMode = intent.getBooleanExtra("updateMode", updateMode);
        user_email_notification_cb_status = intent.getBooleanExtra("user_email_notification_cb_status", user_email_notification_cb_status);
        user_login_notification_cb_status = intent.getBooleanExtra("user_login_notification_cb_status", user_login_notification_cb_status);
        user_blocked_cb_status = intent.getBooleanExtra("user_blocked_cb_status", user_blocked_cb_status);
        if (intent.hasExtra("alert_user_name_st")) {
            alert_user_name_st = intent.getStringExtra("alert_user_name_st");
            alert_user_email_st = intent.getStringExtra("alert_user_email_st");
            alert_user_phone_st = intent.getStringExtra("alert_user_phone_st");
        }
    }

    /**
     * Waits on the futures in submission order. A task exception is logged and the loop goes on,
     * so every task is waited for.
     */
    private void awaitResults(ArrayList<Future> futures) {
        for (Future future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks and updates under one lock. The first caller that finds cameraDataRecieved false and
     * the counter below the camera count gets true, sets the flag and counts itself. Example with
     * three cameras: the first success sees 0 < 3, returns true and leaves the counter at 1; later
     * successes see the flag and get false.
     */
    private synchronized boolean claimCameraData() {
        if (cameraDataRecieved || threadsCountFinished >= threadsCountStarted) {
            return false;
        }
        cameraDataRecieved = true;
        threadsCountFinished++;
        return true;
    }

    /**
     * Failure callbacks call this every time; success callbacks call it only when they take the
     * response for parsing.
     */
    private synchronized void incrementThreads() {
        this.threadsCountFinished++;
    }

    /**
     * Marks an add, delete or CMS response as taken; each caller pairs it with incrementThreads
     * right after.
     */
    private synchronized void usersFromCameraRecieved() {
        cameraDataRecieved = true;
    }

    /**
     * Set after parseTheCameraData so that later responses in the same get-users run are not
     * parsed again.
     */
    private synchronized void usersFromCameraRecievedFinal() {
        cameraDataRecievedForUsers = true;

    }

    /**
     * Set when a CP-users response contains "Id" anywhere in its text.
     */
    private synchronized void CPusersFromCameraReceived() {
        cameraDataRecievedForCPUsers = true;

    }


    /**
     * Posts the same user set to one camera. A success is counted only while no add, delete or CMS
     * response has been taken and the count is still below the camera count; no response is parsed
     * or broadcast. A failure is counted every time.
     */
    class ServiceCallableSetUsers implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        String jsonParamsToPost;
        public ServiceCallableSetUsers(CameraFromPMHModel CameraFromPMHModel, String  jsonParamsToPost) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.jsonParamsToPost = jsonParamsToPost;
        }

        @Override
        public String call() {
            // The one-slot array lets the callbacks hand a value back through a final local; they
            // run synchronously inside the HTTP call on this thread. call returns whatever the
            // last callback stored, or null if neither callback ran.
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath = "/app/config/set";
            setUsersData("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId, jsonParamsToPost, new TAction<String>() {

                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    if (!cameraDataRecieved) {
                        if (threadsCountFinished < threadsCountStarted) {
                            incrementThreads();
                        }}}}

                    , new TAction<String>() {

                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    incrementThreads();
                    if (!cameraDataRecieved) {
                        if (threadsCountFinished >= threadsCountStarted) {

                        }
                    }
                }});


            return paramFromPingStatus[0];
        }
    }

    /**
     * Adds or updates the user on one camera through the plain JSON endpoints; updateMode picks
     * the path.
     */
    class ServiceCallableUserAdd77 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableUserAdd77(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;

        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String urlPath;

            if(updateMode)
            {
                urlPath= "/app/updateaccount";
            }
            else {
                urlPath = "/app/addaccount";
            }
            // The session key travels inside the JSON body here, and no session ID is used.
            addUser77("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            // The first success that finds no response taken and the counter below
                            // the camera count sets the flag, counts itself and parses. Later
                            // successes that see the flag are stored but not parsed.
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished < threadsCountStarted) {
                                    usersFromCameraRecieved();
                                    incrementThreads();
                                    parseTheCameraAddUser(param);
                                    Log.d("usersresponse","users"+param);
                                }
                            }
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {
                                }
                            }

                        }

                    }
            , new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            Log.d("usersresponse","users"+param);
                            // Failures are only counted and send no broadcast, so if every camera
                            // fails, no status broadcast goes out for this request.
                            incrementThreads();
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }
                        }
                    }
            );
              return paramFromPingStatus[0];
        }
    }
    /**
     * Follows the same flow as ServiceCallableUserAdd77, but against the encrypted config-set
     * endpoint through addUser78, and its success path takes the response through claimCameraData.
     */
    class ServiceCallableUserAdd78 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableUserAdd78(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;

        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath;

            urlPath = "/app/config/set";
            addUser78("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId,new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            // The unlocked flag test is a quick pre-check; claimCameraData repeats
                            // it under the lock, so only one success can pass.
                            if (!cameraDataRecieved) {
                                if (claimCameraData()) {
                                    parseTheCameraAddUser(param);
                                    Log.d("usersresponse","users"+param);
                                }
                            }
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }

                        }

                    }
                    , new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            Log.d("usersresponse","users"+param);
                            incrementThreads();
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }
                        }
                    }
            );
            return paramFromPingStatus[0];
        }
    }

    /**
     * Deletes the account on one camera through the plain JSON endpoint. The first success not yet
     * taken is parsed into "userDeletedStatus".
     */
    class ServiceCallableDeletion77 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableDeletion77(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;

        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String urlPath = "/app/deleteaccount";
            deleteUser77("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    if (!cameraDataRecieved) {
                        if (threadsCountFinished < threadsCountStarted) {
                            usersFromCameraRecieved();
                            incrementThreads();
                            parseTheCameraDataDeletion(param);
                        }
                    }
                    if (!cameraDataRecieved) {
                        if (threadsCountFinished >= threadsCountStarted) {

                        }
                    }

                }

            }
                , new TAction<String>() {

                    @Override
                    public void execute(String param) {
                        paramFromPingStatus[0] = param;
                        incrementThreads();
                        if (!cameraDataRecieved) {
                            if (threadsCountFinished >= threadsCountStarted) {

                            }
                        }
                    }
                }
            );
            return paramFromPingStatus[0];
        }
    }

    /**
     * Sends an encrypted delete through the config-set endpoint; responses are gated the same way
     * as in ServiceCallableDeletion77.
     */
    class ServiceCallableDeletion78 implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableDeletion78(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;

        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath = "/app/config/set";
            deleteUser78("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished < threadsCountStarted) {
                                    usersFromCameraRecieved();
                                    incrementThreads();
                                    parseTheCameraDataDeletion(param);
                                }
                            }
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }

                        }

                    }
                    , new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            incrementThreads();
                            if (!cameraDataRecieved) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }
                        }
                    }
            );
            return paramFromPingStatus[0];
        }
    }

    /**
     * Reads the camera's control-panel users and, from the success callback, starts the accounts
     * query.
     */
    class ServiceCallableCPUsers implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableCPUsers(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath = "/app/users/get";
            getUsers("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            // startServiceGetUsers runs first but only submits a task. That task's
                            // getUsers call waits on the service lock until the getUsers enclosing
                            // this callback returns, so the CP user list parsed next is in place
                            // before parseTheCameraData merges labels. startServiceGetUsers also
                            // resets the CP flag, which is set again only if this response
                            // contains "Id".
                            if (!cameraDataRecievedForCPUsers) {
                                startServiceGetUsers();
                                parseTheControlPanelData(param);
                                if(param.contains("Id"))
                                {CPusersFromCameraReceived();
                                }
                            }
                            if (!cameraDataRecievedForCPUsers) {

                            }

                        }

                    }
                    , new TAction<String>() {

                        // A failed CP-users query only stores the message; no accounts query
                        // starts and nothing is broadcast.
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            if (!cameraDataRecievedForCPUsers) {

                            }
                        }
                    }
            );
            return paramFromPingStatus[0];
        }
    }
    /**
     * Reads the camera config through getUsers and parses the accounts found in it.
     */
    class ServiceCallable implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath = "/app/config/get";
            getUsers("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            Log.d("beforeparseTheCamera","usersbeforeifmethod"+param);
                            // Parses only while no users have been parsed in this run and the
                            // counter is still below threadsCountStarted, which
                            // startServiceGetUsers sets to the camera count.
                            if (!cameraDataRecievedForUsers) {
                                if (threadsCountFinished < threadsCountStarted) {
                                    incrementThreads();
                                    parseTheCameraData(param);
                                }
                            }
                            if (!cameraDataRecievedForUsers) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }

                        }

                    }
                    , new TAction<String>() {

                        @Override
                        public void execute(String param) {
                            paramFromPingStatus[0] = param;
                            // A failure is counted but parses nothing, so the stored users and the
                            // received broadcast stay untouched.
                            incrementThreads();
                            if (!cameraDataRecievedForUsers) {
                                if (threadsCountFinished >= threadsCountStarted) {

                                }
                            }
                        }
                    }
            );
            Log.d("users conditions", "usersafterif  received"+cameraDataRecievedForUsers+" finished"+threadsCountFinished+" started"+threadsCountStarted);
            return paramFromPingStatus[0];
        }
    }

    /**
     * Pushes the CMS object to one camera. The first success not yet taken is parsed as an add or
     * update result, so the outcome goes out as "userAddedUpdatedStatus".
     */
    class ServiceCallableUpdateCMS implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        String jsonArrayParamString;
        public ServiceCallableUpdateCMS(CameraFromPMHModel CameraFromPMHModel, String jsonArrayParamString) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.jsonArrayParamString = jsonArrayParamString;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            String urlPath = "/app/config/set";
            updateCMSParam("http://" + ipAddress + ":" + httpPort + urlPath, SessionKey,sessionId, jsonArrayParamString, new TAction<String>() {

                                @Override
                                public void execute(String param) {
                                    paramFromPingStatus[0] = param;
                                    if (!cameraDataRecieved) {
                                        if (threadsCountFinished < threadsCountStarted) {
                                            usersFromCameraRecieved();
                                            incrementThreads();
                                            parseTheCameraAddUser(param);
                                        }
                                    }
                                    if (!cameraDataRecieved) {
                                        if (threadsCountFinished >= threadsCountStarted) {

                                        }
                                    }

                                }

                            }
                    , new TAction<String>() {

                                @Override
                                public void execute(String param) {
                                    paramFromPingStatus[0] = param;
                                    incrementThreads();
                                    if (!cameraDataRecieved) {
                                        if (threadsCountFinished >= threadsCountStarted) {

                                        }
                                    }
                                }
                            }
            );


            return paramFromPingStatus[0];
        }
    }

}
