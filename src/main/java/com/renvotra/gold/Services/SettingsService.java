/*
 * Fetches and writes configuration on the camera modules of the current site, working in the
 * background off the UI thread. The static start methods pack an action and its extras into an
 * Intent. onHandleIntent routes it to a handler, which reads the site's camera list from
 * RuntimeStatusManager, builds a fresh fixed thread pool and submits Callables, usually one per
 * eligible camera. Each Callable builds an http URL from the camera's IP and port and calls
 * getInialData, getInfoData or setNewData, which post JSON through AESNewCrypt and pass a wrapped
 * response to a success or failure TAction. Success callbacks parse the JSON into the camera
 * model, into a SettingsModel stored in RuntimeStatusManager, and into local broadcasts. Counters
 * and flags shared by the pool threads decide how many results are parsed, and each handler resets
 * the ones it uses before submitting.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsService extends IntentService {

    /**
     * Action names that onHandleIntent matches with equals. Because they are private, only the
     * start methods in this class can put them on an Intent, so any new action needs both a start
     * method and a branch in onHandleIntent.
     */
    private static final String ACTION_GET_INITIAL_DATA = "com.renvotra.gold.Services.action.initialdata";
    private static final String ACTION_GET_SYSTEM_DATA = "com.renvotra.gold.Services.action.systemdata";
    private static final String ACTION_GET_CMS_DATA = "com.renvotra.gold.Services.action.cmsdata";
    private static final String ACTION_GET_INSTALLER_DATA = "com.renvotra.gold.Services.action.installerdata";
    private static final String ACTION_GET_INFO_DATA = "com.renvotra.gold.Services.action.infodata";
    private static final String ACTION_GET_SMTP_DATA = "com.renvotra.gold.Services.action.smtpdata";
    private static final String ACTION_GET_NETWORK_DATA = "com.renvotra.gold.Services.action.networkdata";
    private static final String ACTION_GET_IPDOX_DATA = "com.renvotra.gold.Services.action.ipdoxdata";
    private static final String ACTION_GET_ROT_ALL = "com.renvotra.gold.Services.action.action_get_rot_all";
    private static final String ACTION_GET_ZONES_ALL = "com.renvotra.gold.Services.action.action_get_zones_all";
    private static final String ACTION_SET_NEW_DATA = "com.renvotra.gold.Services.action.setnewdata";
    private static final String ACTION_SET_NEW_DATA_SINGLE_CAMERA = "com.renvotra.gold.Services.action.setnewdatasingle";
    private static final String ACTION_LOCATE_CAMERA_TYPE = "com.renvotra.gold.Services.action.locate.camera.type";

    /**
     * Extra keys for the per-camera address, port and session credentials used by the
     * single-camera requests, and for the data type and revision number used by the all-camera
     * write.
     */
    private static final String PARAM_EXTRA_IP_ADRESS = "com.renvotra.gold.Services.action.param_extra_ip_adress";
    private static final String PARAM_EXTRA_HTTP_PORT= "com.renvotra.gold.Services.action.param_extra_port";
    private static final String PARAM_EXTRA_SESSIONKEY= "com.renvotra.gold.Services.action.param_extra_session_key";
    private static final String PARAM_EXTRA_SESSIONID= "com.renvotra.gold.Services.action.param_extra_session_id";
    private static final String PARAM_SET_NEW_DATA_TYPE= "com.renvotra.gold.Services.action.set_new_data_type";
    private static final String PARAM_EXTRA_CAMERA_NUMBER= "com.renvotra.gold.Services.action.param_extra_camera_number";
    private static final String PARAM_EXTRA_REVISION_NUMBER= "com.renvotra.gold.Services.action.param_extra_revision_number";
    private static final String PARAM_EXTRA_CAM_POSITION= "com.renvotra.gold.Services.action.param_extra_cam_position";
    /**
     * Although it sits among the extra keys, this is an action name; onHandleIntent routes it to
     * handleSetCameraLabel.
     */
    private static final String ACTION_SET_CAMERA_LABEL= "com.renvotra.gold.Services.action.set_camera_label";

    //thread manager
    private int threadsCountFinished;
    /**
     * Round counters for the initial-data and set-data requests. A handler sets Started to the
     * number of cameras in the site list and Finished to 0, and each success or failure callback
     * adds one to Finished. The callbacks compare the two to decide whether a result still gets
     * parsed.
     */
    private int threadsCountStarted;
    /**
     * Counters for the ROT round. Both the ROT handler and the zones handler assign
     * rotthreadsCountStarted, and the zones callbacks compare their own finished count against it.
     */
    private int rotthreadsCountFinished;
    private int rotthreadsCountStarted;
    /**
     * Counts zones callbacks, success and failure alike. handleActionGetZonesAllCameras resets it
     * to 0 before submitting.
     */
    private int zonesthreadsCountFinished;
    /**
     * Each handler replaces this with a new pool and calls shutdown right after submitting.
     * Shutdown stops new submissions but does not wait, so the camera requests keep running on
     * pool threads after onHandleIntent has returned.
     */
    private ExecutorService pool;
    /**
     * Set to true by eventsFromCameraRecieved after a parsed success. The set-data callbacks use
     * it so that only the first successful write in a round is parsed and broadcast.
     * handleSetNewData resets it to false at the start of each round.
     */
    private boolean cameraDataRecieved=false;
    /**
     * Set to true by eventsrotFromCameraRecieved once zone data has been parsed. The zones
     * callback parses only while it is false, and handleActionGetZonesAllCameras resets it.
     */
    private boolean rotcameraDataRecieved=false;



    /**
     * IntentService needs a no-argument constructor so the system can create the service, and the
     * name passed here labels its worker thread.
     */
    public SettingsService() {
        super("SettingsService");
    }



    /////////////////////////////////////////////////
    //////           Starts A Service          //////
    /////////////////////////////////////////////////

    public static void startActionGetInitialData(Context context) {
        // Starts the all-camera config read. No dataName extra is set, because onHandleIntent
        // passes a fixed placeholder string for this action instead.
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_INITIAL_DATA);
        context.startService(intent);
    }
    public static void startActionGetSystemData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_SYSTEM_DATA);
        // The caller decides the mode. From Setting_Activity the value is "System", which queries
        // every camera that has a session key. From any other context it is "initSystem", which
        // also skips cameras that already have a module name; ServiceCallableInitialDataHD78 then
        // turns "initSystem" back into "System" as the request key.
        intent.putExtra("dataName", context instanceof Setting_Activity ? "System" : "initSystem");
        context.startService(intent);
    }
    public static void startActionGetInfoData(Context context, int cameraNumber) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_INFO_DATA);
        // onHandleIntent reads only cameraNumber for this action. cameraNumber is an index into
        // the site's camera list, so it must be between 0 and size-1.
        intent.putExtra("dataName", "global data especialy for the about screen");
        intent.putExtra("cameraNumber", cameraNumber);
        context.startService(intent);
    }
    public static void startActionGetCmsData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_CMS_DATA);
        // dataName becomes the single top-level key of the request body. For example, "Cms" makes
        // getInialData post {"Cms":""}, and parseTheCameraData's switch then stores the Cms
        // timestamp on the camera.
        intent.putExtra("dataName", "Cms");
        context.startService(intent);
    }
    public static void startActionGetInstallerData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_INSTALLER_DATA);
        intent.putExtra("dataName","Installer");
        context.startService(intent);
    }
    public static void startActionGetSMTPData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_SMTP_DATA);
        intent.putExtra("dataName","Smtp");
        context.startService(intent);
    }
    public static void startActionGetNetworkData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_NETWORK_DATA);
        // "Network" has no case in the timestamp switch of parseTheCameraData. The response is
        // still parsed, and its Network section fills the camera's NetworkConfigModel.
        intent.putExtra("dataName","Network");
        context.startService(intent);
    }
    public static void startActionGetIPdoxData(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_IPDOX_DATA);
        // "Ipdox" also has no timestamp case. Whatever sections come back are handled by
        // parseTheInitialDataforHD78 like any other response.
        intent.putExtra("dataName","Ipdox");
        context.startService(intent);
    }
    public static void startActionLocateCameraType(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_LOCATE_CAMERA_TYPE);
        context.startService(intent);
    }

    /**
     * Asks every camera that has a session key for its Rot config section. Results are stored on
     * each camera model by parseTheROTData.
     */
    public static void startActionGetAllCamerasRot(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_ROT_ALL);
        context.startService(intent);
    }
    /**
     * Although the name says all cameras, the handler queries only the first camera that passes
     * its login checks, and the result goes out as a SettingsGetZonesSuccess broadcast.
     */
    public static void startActionGetAllCamerasZones(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_GET_ZONES_ALL);
        context.startService(intent);
    }



    /**
     * jsonParamsToPost is normally a JSON object string that is posted unchanged to every camera
     * with a session. The literal "wifiSettings" is different: it makes handleSetNewData build a
     * Network body per camera from that camera's stored network config. setNewDataType 3 selects
     * the installer-access endpoint, and the type is echoed back in the BroadCastSetNewData
     * broadcast.
     */
    public static void startActionSetNewData(Context context,String jsonParamsToPost,int setNewDataType,int revisionNumber) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_SET_NEW_DATA);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_SET_NEW_DATA_TYPE, setNewDataType);
        intent.putExtra(PARAM_EXTRA_REVISION_NUMBER, revisionNumber);
        context.startService(intent);
    }
    /**
     * Writes to one camera whose address and session are given directly, so the site's camera list
     * is not consulted. The response is decrypted but produces no broadcast.
     */
    public static void startActionSetNewDataSingleCamera(Context context,String jsonParamsToPost,String ipAdress,String httpPort,String SessionKey,String sessionId) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_SET_NEW_DATA_SINGLE_CAMERA);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_EXTRA_IP_ADRESS, ipAdress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        intent.putExtra(PARAM_EXTRA_SESSIONKEY, SessionKey);
        intent.putExtra(PARAM_EXTRA_SESSIONID, sessionId);
        context.startService(intent);
    }

    /**
     * The body is sent as plain JSON to the unencrypted module-name endpoint, so no session is
     * passed. camPosition comes back in the cameraLabelChange broadcast so the receiver can tell
     * which camera's label changed.
     */
    public static void startActionSetCameraLabelSingleCamera(Context context,String jsonParamsToPost,String ipAdress,String httpPort,int camPosition) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_SET_CAMERA_LABEL);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_EXTRA_IP_ADRESS, ipAdress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        intent.putExtra(PARAM_EXTRA_CAM_POSITION, camPosition);
        context.startService(intent);
    }

    /**
     * Sends the label through the encrypted single-camera path, not through
     * ACTION_SET_CAMERA_LABEL. The body it builds is
     * {"Module":{"Name":label,"RecordOnMotion":{"Enabled":false}}}, so this call also switches
     * record-on-motion off for that module.
     */
    public static void startActionSetCameraLabel(Context context,String label,String ipAdress,String httpPort,String SessionKey,String sessionId) {
        Intent intent = new Intent(context, SettingsService.class);
        intent.setAction(ACTION_SET_NEW_DATA_SINGLE_CAMERA);

        intent.putExtra(PARAM_EXTRA_IP_ADRESS, ipAdress);
        try {
            JSONObject toSend = new JSONObject();
            JSONObject Module = new JSONObject();
            JSONObject RecordOnMotion = new JSONObject();

            RecordOnMotion.put("Enabled",false);
            Module.put("Name",label);
            Module.put("RecordOnMotion",RecordOnMotion);
            toSend.put("Module", Module);

            intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
            intent.putExtra("jsonParamsToPost", toSend.toString());
            intent.putExtra(PARAM_EXTRA_SESSIONKEY, SessionKey);
            intent.putExtra(PARAM_EXTRA_SESSIONID, sessionId);
            // The service is started only after the JSON is built. If building throws a
            // JSONException, the trace is printed and no request is sent.
            context.startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }






    /////////////////////////////////////////////////
    //////          On Handle Intent           //////
    /////////////////////////////////////////////////

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one queued intent at a time. The
        // intent can be null when the system restarts the service, in which case nothing is done.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET_INITIAL_DATA.equals(action)) {
                // The placeholder is passed as dataName. It never equals "initSystem", so every
                // camera with a session key is queried, and the same string becomes the request
                // key.
                handleActionGetInitialData ("nothing for HD77");
            }else if(ACTION_GET_SYSTEM_DATA.equals(action)||
                    ACTION_GET_CMS_DATA.equals(action) ||
                    ACTION_GET_NETWORK_DATA.equals(action) ||
                    ACTION_GET_SMTP_DATA.equals(action) ||
                    ACTION_GET_IPDOX_DATA.equals(action) ||
                    ACTION_GET_INSTALLER_DATA.equals(action)){
                String data=(intent.getStringExtra("dataName"));
                handleActionGetInitialData(data);
            }else if (ACTION_SET_NEW_DATA.equals(action)) {
                final String jsonParamsToPost =(intent.getStringExtra("jsonParamsToPost"));
                // A missing type defaults to 0, which the set-data callable sends to the regular
                // config endpoint. A missing revision defaults to -1.
                final int setNewDataType=intent.getIntExtra(PARAM_SET_NEW_DATA_TYPE,0);
                final int revisionNumber=intent.getIntExtra(PARAM_EXTRA_REVISION_NUMBER,-1);
                handleSetNewData(jsonParamsToPost,setNewDataType,revisionNumber);
            }else if (ACTION_SET_NEW_DATA_SINGLE_CAMERA.equals(action)) {
                final String jsonParamsToPost =(intent.getStringExtra("jsonParamsToPost"));
                final String ipAdress=(intent.getStringExtra(PARAM_EXTRA_IP_ADRESS));
                final String httpPort=(intent.getStringExtra(PARAM_EXTRA_HTTP_PORT));
                final String sessionKey=(intent.getStringExtra(PARAM_EXTRA_SESSIONKEY));
                final String sessionID=(intent.getStringExtra(PARAM_EXTRA_SESSIONID));
                // None of the start methods in this class put a camera number, so here it takes
                // the default -1.
                final int cameraNumber=intent.getIntExtra(PARAM_EXTRA_CAMERA_NUMBER,-1);
                handleSetNewDataSingle(jsonParamsToPost,ipAdress,httpPort,sessionKey,sessionID,cameraNumber);
            }else if (ACTION_GET_ROT_ALL.equals(action)) {
                handleActionGetRotAllCameras();
            }else if (ACTION_GET_ZONES_ALL.equals(action)) {
                handleActionGetZonesAllCameras();
            }else if (ACTION_GET_INFO_DATA.equals(action)) {
                // If the extra is missing, the index defaults to 0, the first camera in the site
                // list.
                handleActionGetDataInfo(intent.getIntExtra("cameraNumber",0));
            }else if (ACTION_SET_CAMERA_LABEL.equals(action)) {
                final String jsonParamsToPost =(intent.getStringExtra("jsonParamsToPost"));
                final String ipAdress=(intent.getStringExtra(PARAM_EXTRA_IP_ADRESS));
                final String httpPort=(intent.getStringExtra(PARAM_EXTRA_HTTP_PORT));
                final int cameraPosition=intent.getIntExtra(PARAM_EXTRA_CAM_POSITION,-1);

                handleSetCameraLabel(jsonParamsToPost,ipAdress,httpPort,cameraPosition);
            }
        }
    }

    /**
     * Reads the info endpoint of one camera on a one-thread pool. An index outside the camera list
     * makes get throw on the service thread, before anything is submitted.
     */
    private void handleActionGetDataInfo(int cameraNumber) {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        pool = Executors.newFixedThreadPool(1);
        // parseTheInfoData copies the control panel's serial number and version onto the site, and
        // the module's serial number and version onto this camera.
        pool.submit(new ServiceCallableGetInfo(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumber)));
        pool.shutdown();
    }

    /**
     * Unlike the pool-based handlers, this runs the request directly on the service's worker
     * thread, so the next queued intent waits until it finishes. The decrypted reply is not
     * inspected, and any error is only printed.
     */
    private void handleSetNewDataSingle(String jsonToPost, String ipAdress, String httpPort, String SessionKey,String sessionId,int cameraNumber) {
        HttpClient client = new DefaultHttpClient();
        // This sets only the time allowed to open the connection; waiting for a reply once
        // connected is governed by the client's socket timeout.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        String serverUrl = "http://" + ipAdress + ":" + httpPort + "/app/config/set";
        try {
            JSONObject sentData= new JSONObject(jsonToPost);
            // AESNewCrypt builds the POST from the JSON body, the target URL, the session id and
            // the session key.
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl, sessionId, SessionKey);
            HttpResponse response = client.execute(post);

            if (response != null) {
                AESNewCrypt.getStringResponseWithSession(response, SessionKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the post succeeded or threw, so the client's connections are released
            // every time.
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Sends a label change as plain JSON with no session. The camera's reply body alone decides
     * whether the change counts as successful.
     */
    private void handleSetCameraLabel(String jsonToPost, String ipAdress, String httpPort,int cameraPosition) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        String serverUrl = "http://" + ipAdress + ":" + httpPort + "/app/module-name-unencrypted/set";
        try {
            JSONObject sentData= new JSONObject(jsonToPost);

            HttpPost post = new HttpPost(serverUrl);
            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type","application/json"));
            post.setEntity(se);

            HttpResponse response = client.execute(post);

            if (response != null) {
                // no session needed for setCameraLabel
                String strResponse = new BasicResponseHandler().handleResponse(response);
                Log.d("cameraLabel", "response: "  + strResponse);
                // An empty reply is success, and the broadcast carries camPosition and the id of
                // the label text box so the receiver can update that view. Any other reply sends
                // success false, with no position.
                if(strResponse.equals("")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cameraLabelChange")
                            .putExtra("success", true).putExtra("camPosition", cameraPosition).putExtra("textById", R.id.pir_camera_label_textbox));
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cameraLabelChange")
                            .putExtra("success", false));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Writes one body to every camera of the site, each on its own pool thread. Only the first
     * parsed success is reported back through BroadCastSetNewData.
     */
    private void handleSetNewData(String jsonToPost, int setNewDataType, int revisionNumber) {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras=0;
        JSONObject sentdata=new JSONObject();
        // With no site, the camera count stays 0. The pool is then created with Math.max(1, 0) = 1
        // thread, because newFixedThreadPool throws IllegalArgumentException for a thread count of
        // 0.
        if (siteLoginOneSitePmhData != null) {numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();}
        // Started counts every camera in the list, including the cameras that the session check
        // below skips.
        threadsCountStarted= numberOfCameras;
        threadsCountFinished=0;
        // Cleared so that the first success of this round is parsed even if an earlier round had
        // already set the flag.
        cameraDataRecieved=false;
        pool = Executors.newFixedThreadPool(Math.max(1, numberOfCameras));
        // Used only to choose a replacement Wifi port when a camera's stored port is 80.
        Random r=new Random();
        for (int i = 0; i < numberOfCameras; i++) {

            // Cameras whose session id is "-1" are skipped. getSessionID must not return null
            // here, or equals throws.
            if (!siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionID().equals("-1")) {
                // "wifiSettings" is a marker, not JSON. For each camera it is replaced by a
                // Network body built from that camera's NetworkConfigModel, which
                // parseTheInitialDataforHD78 filled earlier.
                if(jsonToPost.equals("wifiSettings")){
                    JSONObject jsonObjectParamsToPostWifi =new JSONObject();
                    JSONObject wifiUPNP=new JSONObject();
                    JSONObject wifiWebService=new JSONObject();
                    JSONObject wifiDHCP=new JSONObject();
                    JSONArray Wifi = new JSONArray();
                    JSONObject allNetworks =new JSONObject();

                    try {
                        //adjust the port and leave some 10.000'thousands ports for other cameras
                        //if port is 80 , we change it automatically
                        wifiWebService.put("Port",(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().getWifiPort()!=80?siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().getWifiPort():10000+r.nextInt(10000)));
                        jsonObjectParamsToPostWifi.put("WebService", wifiWebService);
                        wifiUPNP.put("Enabled", siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().isWifiUPnp());
                        jsonObjectParamsToPostWifi.put("UPnP", wifiUPNP);
                        // The SSID and passphrase come from one shared map in
                        // RuntimeStatusManager, so every camera is sent the same Wifi network.
                        jsonObjectParamsToPostWifi.put("SSID", RuntimeStatusManager.getInstance().getWifissidPass().get("ssid"));
                        jsonObjectParamsToPostWifi.put("Passphrase", RuntimeStatusManager.getInstance().getWifissidPass().get("password"));
                        wifiDHCP.put("Enabled", siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().isWifiDHCP());
                        jsonObjectParamsToPostWifi.put("DHCP", wifiDHCP);
                        //dns
                        jsonObjectParamsToPostWifi.put("DNS", siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().getDns());
                        //ipv4
                        jsonObjectParamsToPostWifi.put("IPv4", siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().getIpv4());

                        // The Wifi array holds one entry at index 0, which is the same position
                        // the parser reads back from.
                        Wifi.put(0,jsonObjectParamsToPostWifi);
                        allNetworks.put("Wifi",Wifi);
                        // The stored Wired object is sent back unchanged, so both interfaces
                        // appear in the Network section of the post.
                        allNetworks.put("Wired", siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getNetworkConfigModel().getWiredData());
                        // sentdata is one object reused across the loop. Each pass overwrites its
                        // Network key, and the toString below takes a snapshot, so each camera's
                        // callable gets the string built for that camera.
                        sentdata.put("Network",allNetworks);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Converting to a String here fixes the body at submit time, so later passes of
                // the loop cannot change what an earlier callable posts.
                ServiceCallableSetNewData singleUsb = new ServiceCallableSetNewData(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i),jsonToPost.equals("wifiSettings")?sentdata.toString():jsonToPost,setNewDataType,revisionNumber);
                //create a thread for this things
                pool.submit(singleUsb);

            }
        }
        // Called without waiting; the pool threads finish their posts and callbacks on their own.
        pool.shutdown();


    }

    /**
     * Queries the config section named by data on qualifying cameras, using one thread per camera
     * so that all requests run at the same time.
     */
    private void handleActionGetInitialData(String data) {
        //get initial data from all cameras
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        threadsCountStarted= numberOfCameras;
        threadsCountFinished=0;
        // The pool is sized to the camera count, so every submitted camera gets its own thread
        // instead of waiting in a queue.
        pool = Executors.newFixedThreadPool(numberOfCameras);
        for (int i = 0; i < numberOfCameras; i++) {

            // The && operators bind first, so a camera is queried when it has a session key and
            // either data is not "initSystem" or it has no module name yet. Example: with
            // "initSystem", a camera with a key and the module name "Front" is skipped; the same
            // camera is queried when data is "Cms".
            if ((siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey()!= null&& !data.equals("initSystem"))||
                    (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey()!= null) &&(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getModuleName()==null)) {

                ServiceCallableInitialDataHD78 singleUsb = new ServiceCallableInitialDataHD78(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i),data);
                //create a thread for this things
                pool.submit(singleUsb);

            }
        }
        // Called without waiting, so threadsCountStarted and threadsCountFinished are updated by
        // callbacks after this method returns.
        pool.shutdown();
    }

    /**
     * Expects the wrapper built by getInfoData, with the status header pair at the top level and
     * the decrypted body under "params". Panel fields are written to the site before the module
     * fields, so a body that lacks Module still updates the panel before the JSONException is
     * caught.
     */
    private void parseTheInfoData(String param, CameraFromPMHModel cameraFromPMHModel, String data) {
        try {
            JSONObject jsonObjectFromGetEvents = new JSONObject(param);
            if (jsonObjectFromGetEvents.has("Result-Code")) {
                // The header value is stored as a String. JSONObject.getInt parses numeric
                // strings, so "0" matches here, and a non-numeric value throws and is caught
                // below.
                if (jsonObjectFromGetEvents.getInt("Result-Code") == 0) {
                    RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setPanelSerialNo(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("ControlPanel").getString("SerialNo"));
                    RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setPanelVersion(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("ControlPanel").getString("Version"));

                    cameraFromPMHModel.setSerialCameraNumber(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("Module").getString("SerialNo"));
                    cameraFromPMHModel.setCameraVersion(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("Module").getString("Version"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles two reply shapes. The first is a "Result-Code" wrapper whose "params" holds named
     * sections. The second is a "ResultCode" reply whose "Server" holds a ParamName/ParamValue
     * array, which is passed to parseTheInitialDataforHD77.
     */
    private void parseTheCameraData(String param, CameraFromPMHModel cameraFromPMHModel, String data) {
        try {
            JSONObject jsonObjectFromGetEvents = new JSONObject(param);
            String resultCodeStatus = "";
            if (jsonObjectFromGetEvents.has("Result-Code")) {
                if (jsonObjectFromGetEvents.getInt("Result-Code") == 0) {
                    // Only "System", "Cms", "Smtp" and "Installer" store a timestamp; any other
                    // data value stores none. Both "Cms" and "Installer" write through
                    // setCmstimestamp.
                    switch (data) {
                        case "System":
                            cameraFromPMHModel.setSystemtimestamp(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("System").getInt("Timestamp"));
                            break;
                        case "Cms":
                            cameraFromPMHModel.setCmstimestamp(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("Cms").getInt("Timestamp"));
                            break;
                        case "Smtp":
                            cameraFromPMHModel.setSmtptimestamp(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("Smtp").getInt("Timestamp"));
                            break;
                        case "Installer":
                            cameraFromPMHModel.setCmstimestamp(jsonObjectFromGetEvents.getJSONObject("params").getJSONObject("Installer").getInt("Timestamp"));
                            break;
                    }

                    parseTheInitialDataforHD78(jsonObjectFromGetEvents, cameraFromPMHModel);
                    // A "System" reply does not set cameraDataRecieved; replies for every other
                    // section do.
                    if (!data.equals("System")) {
                        eventsFromCameraRecieved();
                    }
                }
                // the settings contain passwords, so only the arrival is logged
                Log.d("SettingData", "Settings received");
            } else if (jsonObjectFromGetEvents.has("ResultCode")) {
                // ResultCodes turns the integer code into a string. When that string contains "|",
                // the part after it becomes the status, and only "ok" lets the Server branch below
                // run.
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetEvents.getInt("ResultCode"));
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    String part1 = parts[0];
                    resultCodeStatus = parts[1];

                }

            }
            // Because resultCodeStatus is set only in the ResultCode branch, this path needs both
            // "ResultCode" and "Server". It stores the site's RevisionNumber, which later
            // startActionSetNewData calls read back.
            if (jsonObjectFromGetEvents.has("Server") && resultCodeStatus.equals("ok")) {
                RuntimeStatusManager.getInstance().setCurrentRevisionNumberForCurrentSite(jsonObjectFromGetEvents.getInt("RevisionNumber"));
                JSONArray jsonArrayEvents = jsonObjectFromGetEvents.getJSONObject("Server").getJSONArray("ConfigurationParams");
                parseTheInitialDataforHD77(jsonArrayEvents, cameraFromPMHModel);
                eventsFromCameraRecieved();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Either status form is accepted: a ResultCode that maps to "ok", or a Result-Code of 0. The
     * "Result-Code" check runs second, so a 0 there sets "ok" even after a ResultCode mapping. A
     * non-zero Result-Code leaves the earlier value unchanged.
     */
    private void parseTheROTData(CameraFromPMHModel cameraFromPMHModel, String param) {
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectFromGetROT = new JSONObject(param);
            if (jsonObjectFromGetROT.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetROT.getInt("ResultCode"));
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    String part1 = parts[0];
                    resultCodeStatus = parts[1];

                }

            }
            if (jsonObjectFromGetROT.has("Result-Code")) {
                if (jsonObjectFromGetROT.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            // Flat reply shape with a top-level "ROT Enabled" boolean. The whole raw reply is also
            // kept on the camera.
            if (jsonObjectFromGetROT.has("ROT Enabled") && resultCodeStatus.equals("ok")) {
                cameraFromPMHModel.setRotSettingsJsonObject(param);
                cameraFromPMHModel.setRotEnabled(jsonObjectFromGetROT.getBoolean("ROT Enabled"));
            }

            // Nested reply shape. For example,
            // {"Result-Code":"0","params":{"Rot":{"Enabled":true}}} gives the status "ok" and
            // calls setRotEnabled(true).
            if (jsonObjectFromGetROT.has("params") && jsonObjectFromGetROT.getJSONObject("params").has("Rot") && resultCodeStatus.equals("ok")) {
                cameraFromPMHModel.setRotSettingsJsonObject(param);
                cameraFromPMHModel.setRotEnabled(jsonObjectFromGetROT.getJSONObject("params").getJSONObject("Rot").getBoolean("Enabled"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same status rules as parseTheROTData. The zones themselves are not parsed here; the
     * raw reply is broadcast for receivers to read.
     */
    private void parseTheZONESData(String param) {
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectFromGetEvents = new JSONObject(param);
            if (jsonObjectFromGetEvents.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetEvents.getInt("ResultCode"));
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    String part1 = parts[0];
                    resultCodeStatus = parts[1];

                }

            }
            if (jsonObjectFromGetEvents.has("Result-Code")) {
                if (jsonObjectFromGetEvents.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            if ((jsonObjectFromGetEvents.has("params") && resultCodeStatus.equals("ok"))||(jsonObjectFromGetEvents.has("Zones") && resultCodeStatus.equals("ok"))) {
                // Setting the flag first means later zones callbacks in this round skip parsing,
                // so SettingsGetZonesSuccess goes out at most once per round.
                eventsrotFromCameraRecieved();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SettingsGetZonesSuccess").putExtra("success",true).putExtra("param",param));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a new SettingsModel from whichever sections appear under "params", and stores Module,
     * Privacy and Network data on the camera. A JSONException skips the remaining sections, but
     * the model is still stored by the call after the catch block.
     */
    private void parseTheInitialDataforHD78(JSONObject jsonArrayEvents, CameraFromPMHModel cameraFromPMHModel) {

        SettingsModel settingsModel = new SettingsModel();

        try {
            if (jsonArrayEvents.getJSONObject("params").has("System")) {
                if (jsonArrayEvents.getJSONObject("params").has("Module")) {
                    // Module, Name and RecordOnMotion must all be present inside Module, or
                    // getJSONObject and getString throw. Once the module name is set, an
                    // "initSystem" pass skips this camera.
                    cameraFromPMHModel.setRomEnabled(jsonArrayEvents.getJSONObject("params").getJSONObject("Module").getJSONObject("RecordOnMotion").getBoolean("Enabled"));
                    cameraFromPMHModel.setModuleName(jsonArrayEvents.getJSONObject("params").getJSONObject("Module").getString("Name"));
                }
                if (jsonArrayEvents.getJSONObject("params").getJSONObject("System").has("VideoOnDemandLed")) {
                    settingsModel.setVODLEDStatus(jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("VideoOnDemandLed").getBoolean("Enabled"));
                }
                if (jsonArrayEvents.getJSONObject("params").getJSONObject("System").has("Privacy")) {
                    cameraFromPMHModel.setPrivacyModeStatus(jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("Privacy").getBoolean("Enabled"));
                    Log.d("privacy mode", "privacy" + jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("Privacy").getBoolean("Enabled") + " " + cameraFromPMHModel.getSerialCameraNumber());
                }
                if (jsonArrayEvents.getJSONObject("params").getJSONObject("System").has("ParadoxMyHome")) {
                    // Only the presence of this key is checked; its value is not read.
                    settingsModel.setPMHpolling(true);
                }
                if (jsonArrayEvents.getJSONObject("params").getJSONObject("System").has("Password")) {
                    RuntimeStatusManager.getInstance().setTempServerPasswordSiteRegistration(jsonArrayEvents.getJSONObject("params").getJSONObject("System").getString("Password"));
                }

                //push notifications email
                if (jsonArrayEvents.getJSONObject("params").getJSONObject("System").has("PushNotifications") && !jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("PushNotifications").getString("Email").equals("notifications@mailer.example") && !RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getStaticIp().equals("true")) {
                    JSONObject jsonObjectParamsToPost=new JSONObject();

                    JSONObject jsonArrayTheValuePairParams = new JSONObject();
                    try {

                        // Password, Privacy, Timestamp and VideoOnDemandLed must all be present.
                        // If one is missing, the inner catch prints the trace and nothing is sent.
                        jsonArrayTheValuePairParams
                                .put("PushNotifications",new JSONObject()
                                        .put("Email","notifications@mailer.example")
                                        .put("Enabled",true))
                                .put("Password",jsonArrayEvents.getJSONObject("params").getJSONObject("System").getString("Password"))
                                .put("Privacy",jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("Privacy"))
                                .put("Timestamp",jsonArrayEvents.getJSONObject("params").getJSONObject("System").getInt("Timestamp"))
                                .put("VideoOnDemandLed",new JSONObject()
                                        .put("Enabled",jsonArrayEvents.getJSONObject("params").getJSONObject("System").getJSONObject("VideoOnDemandLed").getBoolean("Enabled"))
                                );

                        jsonObjectParamsToPost.put("System",jsonArrayTheValuePairParams);
                        // This queues a new intent on this same service. It runs later on the
                        // service's worker thread, not on this pool thread, using type 2 and the
                        // site's current revision.
                        SettingsService.startActionSetNewData(this, jsonObjectParamsToPost.toString(),2, RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // This is sent before the model is stored at the end of this method, so a receiver
                // that reads general settings right away can still see the previous model.
                Intent intent = new Intent("generalSettingsRecievedBroadCast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }



            if (jsonArrayEvents.getJSONObject("params").has("Installer")) {

                // Email, Name and Phone are required here, since getString throws if a key is
                // missing. The model is stored at this point and stored again at the end of the
                // method.
                settingsModel.setInstallerEmailAddress(jsonArrayEvents.getJSONObject("params").getJSONObject("Installer").getString("Email"));
                settingsModel.setInstallerName(jsonArrayEvents.getJSONObject("params").getJSONObject("Installer").getString("Name"));
                settingsModel.setInstallerPhoneNumber(jsonArrayEvents.getJSONObject("params").getJSONObject("Installer").getString("Phone"));
                RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);

            }

            if (jsonArrayEvents.getJSONObject("params").has("Smtp")) {

                // Server, UseTLS and User must all be nested objects. Port is read as an integer,
                // and getInt also parses a numeric string.
                settingsModel.setSMTPServerName(jsonArrayEvents.getJSONObject("params").getJSONObject("Smtp").getJSONObject("Server").getString("Address"));
                settingsModel.setSMTPPort(jsonArrayEvents.getJSONObject("params").getJSONObject("Smtp").getJSONObject("Server").getInt("Port"));
                settingsModel.setUseTLS(jsonArrayEvents.getJSONObject("params").getJSONObject("Smtp").getJSONObject("UseTLS").getBoolean("Enabled"));
                settingsModel.setSMTPUserName(jsonArrayEvents.getJSONObject("params").getJSONObject("Smtp").getJSONObject("User").getString("Name"));
                settingsModel.setSMTPUserPassword(jsonArrayEvents.getJSONObject("params").getJSONObject("Smtp").getJSONObject("User").getString("Password"));
                Intent intent = new Intent("smtpSettingsRecievedBroadCast");
                // The SMTP fields are stored and broadcast only while no SMTP server name is
                // stored yet. Example: the first Smtp reply finds null, stores the model and
                // broadcasts; later replies send no broadcast here. getGeneralSettings must not
                // return null at this point.
                if(RuntimeStatusManager.getInstance().getGeneralSettings().getSMTPServerName()==null){
                    RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }

            if (jsonArrayEvents.getJSONObject("params").has("Network")) {
                NetworkConfigModel networkConfigModel= new NetworkConfigModel();
                // Only the first Wifi entry is read; WebService, DHCP and UPnP are required there,
                // and DNS and IPv4 are optional. handleSetNewData reads these values back when it
                // builds a "wifiSettings" post.
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").has("Wifi")) {
                    networkConfigModel.setWifiPort( jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("WebService").getInt("Port"));
                    networkConfigModel.setWifiDHCP( jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("DHCP").getBoolean("Enabled"));
                    networkConfigModel.setWifiUPnp( jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("UPnP").getBoolean("Enabled"));
                    if(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).has("DNS")) {
                        networkConfigModel.setDns(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("DNS"));
                    }
                    if(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).has("IPv4")) {
                        networkConfigModel.setIpv4(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONArray("Wifi").getJSONObject(0).getJSONObject("IPv4"));
                    }
                }
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Network").has("Wired")) {
                    networkConfigModel.setWiredData( jsonArrayEvents.getJSONObject("params").getJSONObject("Network").getJSONObject("Wired"));
                }

                // A new NetworkConfigModel replaces the camera's old one, so any field missing
                // from this reply keeps the default of a new model instead of its earlier value.
                cameraFromPMHModel.setNetworkConfigModel(networkConfigModel);

                Intent intent = new Intent("networkSettingsRecievedBroadCast");

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            if (jsonArrayEvents.getJSONObject("params").has("Cms")) {

                // optString returns null when Email is missing. Phone, Name and the two alarm
                // flags are each set only when present.
                settingsModel.setCMSEmailAddress(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").optString("Email", null));
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").has("Phone")) {
                    settingsModel.setCMSPhoneNumber(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").getString("Phone"));
                }

                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").has("Email")) {
                    settingsModel.setCMSEmailAddress(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").getString("Email"));
                }
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").has("Name")) {
                    settingsModel.setCMSName(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").getString("Name"));
                }
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").has("ReceiveEmailOnAlarm")) {
                    settingsModel.setEmailAlarmsToCMS(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").getBoolean("ReceiveEmailOnAlarm"));
                }
                if(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").has("VideoOnDemandAfterAlarm")) {
                    settingsModel.setCMSCanVODAfterAlarm(jsonArrayEvents.getJSONObject("params").getJSONObject("Cms").getBoolean("VideoOnDemandAfterAlarm"));
                }
                Intent intent = new Intent("cmsSettingsRecievedBroadCast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stores this call's model as the general settings even when the reply held only one
        // section, replacing the whole stored model.
        RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);

    }

    /**
     * Reads a flat array of {ParamName, ParamValue} entries. The try block sits inside the loop,
     * so an entry with a missing key or a value of the wrong type is skipped and the loop goes on
     * to the next entry.
     */
    private void parseTheInitialDataforHD77(JSONArray jsonArrayEvents, CameraFromPMHModel cameraFromPMHModel) {

        SettingsModel settingsModel = new SettingsModel();

        for (int i = 0; i < jsonArrayEvents.length(); i++) {

            try {
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("RecordOnMotion")) {
                    cameraFromPMHModel.setRomEnabled(jsonArrayEvents.getJSONObject(i).getBoolean("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("VODLEDStatus")) {
                    settingsModel.setVODLEDStatus(jsonArrayEvents.getJSONObject(i).getBoolean("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("InstallerAccessTimeLeft")) {
                    settingsModel.setInstallerAccessTimeLeft(jsonArrayEvents.getJSONObject(i).getInt("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("SMTPServerName")) {
                    settingsModel.setSMTPServerName(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("SMTPPort")) {
                    settingsModel.setSMTPPort(jsonArrayEvents.getJSONObject(i).getInt("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("UseTLS")) {
                    settingsModel.setUseTLS(jsonArrayEvents.getJSONObject(i).getBoolean("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("SMTPUserName")) {
                    settingsModel.setSMTPUserName(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("SMTPUserPassword")) {
                    settingsModel.setSMTPUserPassword(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("CMSEmailAddress")) {
                    settingsModel.setCMSEmailAddress(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                    // When the CMS address is not the fixed notification address and the site's
                    // static IP flag is not the string "true", a single ParamName/ParamValue pair
                    // is posted to set that address. This path uses the current revision plus 1,
                    // unlike the HD78 path, which uses the current revision.
                    if(!jsonArrayEvents.getJSONObject(i).getString("ParamValue").equals("notifications@mailer.example") && !RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getStaticIp().equals("true")){
                        JSONObject jsonObjectParamsToPost=new JSONObject();
                        JSONArray jsonArrayTheValuePairParams = new JSONArray();
                        try {

                                jsonArrayTheValuePairParams.put(new JSONObject()
                                        .put("ParamName","CMSEmailAddress")
                                        .put("ParamValue","notifications@mailer.example"));
                            jsonObjectParamsToPost.put("Params",jsonArrayTheValuePairParams);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SettingsService.startActionSetNewData(this, jsonObjectParamsToPost.toString(), 2, RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite()+1);

                    }
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("CMSPhoneNumber")) {
                    settingsModel.setCMSPhoneNumber(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("CMSName")) {
                    settingsModel.setCMSName(jsonArrayEvents.getJSONObject(i).getString("ParamValue"));
                }
                if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("EmailAlarmsToCMS")) {
                    settingsModel.setEmailAlarmsToCMS(jsonArrayEvents.getJSONObject(i).getBoolean("ParamValue"));
                }if (jsonArrayEvents.getJSONObject(i).getString("ParamName").equals("CMSCanVODAfterAlarm")) {
                    settingsModel.setCMSCanVODAfterAlarm(jsonArrayEvents.getJSONObject(i).getBoolean("ParamValue"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored and broadcast once, after the whole array has been read, so receivers see the
        // complete set of values.
        RuntimeStatusManager.getInstance().setGeneralSettings(settingsModel);
        Intent intent = new Intent("generalSettingsRecievedBroadCast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * param is the wrapper from setNewData and holds only the status header pair. With neither
     * "Result" nor "Result-Code" present, the write counts as successful; when both are present,
     * "Result-Code" wins. Example: {"Result-Code":"3"} broadcasts false.
     */
    private void parseTheResultOfSetNewData(String param,int setNewDataType) {
        JSONObject jsonObjectFromServerConfig;
        boolean allParamsSuccesfull=true;
        String resultCodeString = "";
        try {
            jsonObjectFromServerConfig = new JSONObject(param);
            if (jsonObjectFromServerConfig.has("Result")) {

                if( jsonObjectFromServerConfig.getJSONObject("Result").getInt("Code")== 0){

                    allParamsSuccesfull=true;

                }else {
                    allParamsSuccesfull=false;
                }

            }
            if (jsonObjectFromServerConfig.has("Result-Code")) {
                allParamsSuccesfull = jsonObjectFromServerConfig.getInt("Result-Code") == 0;
            }
            if(allParamsSuccesfull){
                // resultCodeString is never filled in this method, so receivers always get an
                // empty string for it.
                sendBroadCastSetNewData(setNewDataType, resultCodeString, true);
            }else {
                sendBroadCastSetNewData(setNewDataType, resultCodeString, false);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendBroadCastSetNewData(int setNewDataType, String resultCodeString,boolean successStatus) {
        // Receivers tell writes apart by setNewDataType. successfulDataChange carries the outcome
        // of the first parsed reply of the round.
        Intent intent = new Intent("BroadCastSetNewData");
        intent.putExtra("setNewDataType",setNewDataType);
        intent.putExtra("resultCodeString",resultCodeString);
        intent.putExtra("successfulDataChange",successStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }



    /////////////////////////////////////////////////
    //////          Life time of service       //////
    /////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // IntentService stops itself once its intent queue is empty. Pool threads that are still
        // running are not stopped by this.
        super.onDestroy();
    }



    /////////////////////////////////////////////////
    //////          Get from a Server Config       //////
    /////////////////////////////////////////////////
    public void getInfoData(String serverUrl, String sessionKey, String sessionId,String data, TAction<String> good, TAction<String> bad) {
        // Posts an empty encrypted body to the info endpoint. The reply is wrapped as {name of
        // header 1: its value, "params": decrypted body}; the parsers read that pair as
        // Result-Code, so they rely on the camera sending that header second.
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData= new JSONObject();

        try {
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl, sessionId, sessionKey);

            HttpResponse response = client.execute(post);
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                result.put("params", new JSONObject(decryptedData));
                String strResponse = result.toString();
                // good runs on the calling pool thread inside this try block, so an exception
                // thrown by the success callback also reaches bad.
                good.execute(strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss", "Error on funds " + e.getMessage());
            // The failure callback gets the exception message, which can be null.
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Requests config sections by naming them as keys with empty values. When data is "System", an
     * Installer key is added, so one request fetches both sections. Example: "System" posts
     * {"Installer":"","System":""}, and "Rot" posts {"Rot":""}.
     */
    public void getInialData(String serverUrl, String sessionKey, String sessionID,String data, TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData= new JSONObject();

        try {
            if(data.equals("System")){

                sentData.put("Installer","");

            }
            sentData.put(data, "");
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl, sessionID, sessionKey);

            HttpResponse response = client.execute(post);
            if (response != null) {
                JSONObject result = new JSONObject();
                // Index 1 of the headers provides the status pair that parseTheCameraData and
                // parseTheROTData look for under "Result-Code".
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                result.put("params", new JSONObject(decryptedData));
                String strResponse = result.toString();
                good.execute(strResponse);
            }else {bad.execute("wtf");}

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss", "Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }


    /////////////////////////////////////////////////
    //////          Set to Server Config       //////
    /////////////////////////////////////////////////


    public void setNewData(String serverUrl, String sessionKey, String sessionId,String jsonParamsToPost, int revisionNumber,int setDataType ,TAction<String> good, TAction<String> bad) {

        // Posts the caller's JSON encrypted with the camera's session. The reply body is not
        // decrypted, and only header 1 is passed on, to parseTheResultOfSetNewData.
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        try {
            // A jsonParamsToPost that is not valid JSON throws here, before any request is made,
            // and goes to the failure callback.
            JSONObject sentData = new JSONObject(jsonParamsToPost);

            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,serverUrl, sessionId, sessionKey);
            HttpResponse response = client.execute(post);
            if (response != null) {
                JSONObject result = new JSONObject();
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String strResponse = result.toString();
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
     * synchronized holds the service's monitor while the request is submitted. The increment and
     * flag helpers use the same monitor, so they wait until submission is done.
     */
    private synchronized void handleActionGetZonesAllCameras() {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = 0;
        try {
            // A missing site throws here. The exception is printed, the count stays 0, and a
            // one-thread pool is created with nothing submitted.
            numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set to the full camera count even though at most one request is sent. For example, with
        // 3 cameras the first success is parsed, since 0 < 3, and zonesthreadsCountFinished
        // becomes 1.
        rotthreadsCountStarted = numberOfCameras;
        zonesthreadsCountFinished = 0;
        rotcameraDataRecieved = false;
        pool = Executors.newFixedThreadPool(Math.max(1, numberOfCameras));
        for (int i = 0; i < numberOfCameras; i++) {
            // zones are requested from the first logged in camera only
            if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey() != null
                    && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey().equals("-1")
                    && siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).isLoggedIn()) {
                ServiceCallableInitialZonesData singleUsb = new ServiceCallableInitialZonesData(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i));
                pool.submit(singleUsb);
                break;
            }
        }
        pool.shutdown();
    }

    /**
     * Every camera with a session key gets its own thread and Rot request, and the results are
     * stored on each camera model.
     */
    private void handleActionGetRotAllCameras() {
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        rotthreadsCountStarted = numberOfCameras;
        // The pool size equals the camera count, so every submitted request runs at once.
        pool = Executors.newFixedThreadPool(numberOfCameras);
        for (int i = 0; i < numberOfCameras; i++) {
            if (siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).getSessionKey() != null) {
                ServiceCallableInitialROTData singleUsb = new ServiceCallableInitialROTData(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i));
                pool.submit(singleUsb);
            }
        }
        pool.shutdown();
    }


    /**
     * Runs one info request on a pool thread. getInfoData calls its callbacks before it returns,
     * so the one-element array already holds the callback's value when call returns it; the array
     * is used because anonymous classes can capture only final locals.
     */
    class ServiceCallableGetInfo implements Callable {

        CameraFromPMHModel CameraFromPMHModel;
        public ServiceCallableGetInfo(CameraFromPMHModel CameraFromPMHModel){
            this.CameraFromPMHModel=CameraFromPMHModel;
        }

        String data;

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress=CameraFromPMHModel.getIpAddress();
            String httpPort=CameraFromPMHModel.getHttpPort();
            String SessionKey=CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();

            // The info endpoint returns the control panel and module identification that
            // parseTheInfoData reads.
            String url="http://"+ ipAdress + ":" + httpPort + "/app/info/get";

            SettingsService.this.getInfoData(url, SessionKey, sessionId, data, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;

                    SettingsService.this.parseTheInfoData(param,CameraFromPMHModel,data);

                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * Reads one config section from one camera. The constructor turns "initSystem" into "System",
     * because "initSystem" only changes which cameras handleActionGetInitialData selects and the
     * camera expects "System" as the key.
     */
    class ServiceCallableInitialDataHD78 implements Callable {
        String data;
        CameraFromPMHModel CameraFromPMHModel;
        public ServiceCallableInitialDataHD78(CameraFromPMHModel CameraFromPMHModel, String data){
            this.CameraFromPMHModel=CameraFromPMHModel;
            this.data=data;
            if(data.equals("initSystem")){
                this.data="System";
            }
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress=CameraFromPMHModel.getIpAddress();
            String httpPort=CameraFromPMHModel.getHttpPort();
            String SessionKey=CameraFromPMHModel.getSessionKey();
            String sessionID = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();

            // Every section is read from this one endpoint; the section is chosen by the key in
            // the request body.
            String url="http://"+ ipAdress + ":" + httpPort + "/app/config/get";

            SettingsService.this.getInialData(url, SessionKey, sessionID, data, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;
                    // A reply is parsed only while fewer callbacks than started requests have
                    // finished, and the counter goes up before parsing. Example: with 2 cameras,
                    // both replies are parsed and Finished ends at 2.
                    if(threadsCountFinished<threadsCountStarted) {
                        incrementtThreads();
                        parseTheCameraData(param, CameraFromPMHModel,data);
                        Log.d("parsed","data"+data);
                    }
                    if(threadsCountFinished>=threadsCountStarted){

                    }



                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;
                    // A failure also counts toward Finished, so a camera that fails still uses up
                    // one of the Started slots.
                    incrementtThreads();
                    if(!cameraDataRecieved&& threadsCountFinished>=threadsCountStarted){

                    }

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * Reads the flat server parameter list. Its parse label "data" matches no timestamp case, so
     * only the ResultCode/Server branch of parseTheCameraData can store values.
     */
    class ServiceCallableInitialDataHD77 implements Callable {


        CameraFromPMHModel CameraFromPMHModel;
        public ServiceCallableInitialDataHD77(CameraFromPMHModel CameraFromPMHModel){
            this.CameraFromPMHModel=CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress=CameraFromPMHModel.getIpAddress();
            String httpPort=CameraFromPMHModel.getHttpPort();
            String SessionKey=CameraFromPMHModel.getSessionKey();
            String sessionID = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();

            String url="http://"+ ipAdress + ":" + httpPort + "/app/getserverparams";

            SettingsService.this.getInialData(url, SessionKey, sessionID, "", new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;
                    // A reply is parsed only while no camera has yet set cameraDataRecieved and
                    // the round is not yet complete.
                    if(!cameraDataRecieved && threadsCountFinished<threadsCountStarted) {
                        incrementtThreads();
                        parseTheCameraData(param, CameraFromPMHModel,"data");
                    }

                    if(!cameraDataRecieved && threadsCountFinished>=threadsCountStarted){

                    }



                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;
                    incrementtThreads();
                    if(!cameraDataRecieved && threadsCountFinished>=threadsCountStarted){

                    }

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * Asks one camera for its Rot section; getInialData turns data into the request body
     * {"Rot":""}.
     */
    class ServiceCallableInitialROTData implements Callable {


        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableInitialROTData(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionID = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();

            String url = "/app/config/get";
            String data = "Rot";

            SettingsService.this.getInialData("http://" + ipAdress + ":" + httpPort + url, SessionKey, sessionID, data, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;

                    // Both branches parse the reply. The only difference is that the counter goes
                    // up only while it is below the started count.
                    if (rotthreadsCountFinished < rotthreadsCountStarted) {
                        incrementtROTThreads();
                        parseTheROTData( CameraFromPMHModel,param);
                    } else {

                        parseTheROTData(CameraFromPMHModel,param);

                    }

                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // Failures advance the ROT counter too, so a failed camera counts as done.
                    incrementtROTThreads();
                    if (rotthreadsCountFinished >= rotthreadsCountStarted) {

                    }

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * Asks one camera for its zone list and reports the outcome only through
     * SettingsGetZonesSuccess broadcasts.
     */
    class ServiceCallableInitialZonesData implements Callable {


        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallableInitialZonesData(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionID = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();

            String url = "/app/zones/get";
            String data = "";

            SettingsService.this.getInialData("http://" + ipAdress + ":" + httpPort + url, SessionKey, sessionID, data, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;


                    // The raw reply is stored on the camera before parsing, so the camera keeps
                    // the reply even when its status is not "ok" and no broadcast is sent.
                    if (!rotcameraDataRecieved && zonesthreadsCountFinished < rotthreadsCountStarted) {
                        CameraFromPMHModel.setRotZonesJsonObject(param);
                        incrementtZonesThreads();
                        parseTheZONESData(param);
                    }
                    // Reached when a reply was not "ok" but the round is complete. The flag is set
                    // so that later replies are ignored.
                    if (!rotcameraDataRecieved && zonesthreadsCountFinished >= rotthreadsCountStarted) {
                        eventsrotFromCameraRecieved();

                    }

                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    incrementtZonesThreads();
                    // Failure broadcasts carry success false, and param holds the exception
                    // message or the fixed message from getInialData.
                    LocalBroadcastManager.getInstance(SettingsService.this).sendBroadcast(new Intent("SettingsGetZonesSuccess").putExtra("success",false).putExtra("param",param));
                    if (!rotcameraDataRecieved && zonesthreadsCountFinished >= rotthreadsCountStarted) {


                    }

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * Posts one write to one camera and reports the first successful reply of the round.
     */
    class ServiceCallableSetNewData implements Callable {


        CameraFromPMHModel CameraFromPMHModel;
        private String jsonParamsToPost;
        private int setNewDataType;
        private int revisionNumber;

        public ServiceCallableSetNewData(CameraFromPMHModel CameraFromPMHModel, String jsonParamsToPost, int setNewDataType,int revisionNumber){
            this.CameraFromPMHModel=CameraFromPMHModel;
            this.jsonParamsToPost=jsonParamsToPost;
            this.setNewDataType=setNewDataType;
            this.revisionNumber=revisionNumber;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String ipAdress=CameraFromPMHModel.getIpAddress();
            String httpPort=CameraFromPMHModel.getHttpPort();
            String SessionKey=CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            CameraFromPMHModel.getIndexInArray();
            String url;

            //choose URL according to setNewDataType
            if (setNewDataType != 3) {
                // Any type other than 3 goes to the general config endpoint; type 3 goes to the
                // installer-access endpoint.
                url = "/app/config/set";
            } else {
                url = "/app/installer/access/set";
            }



            SettingsService.this.setNewData("http://"+ ipAdress + ":" + httpPort + url, SessionKey, sessionId ,jsonParamsToPost,revisionNumber,setNewDataType, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;

                    // The check and the increment happen while holding the service's monitor, so
                    // two replies cannot both see the flag as false. Example with 3 cameras: the
                    // first reply is parsed, broadcast and sets the flag; the other two only raise
                    // Finished to 3.
                    synchronized (SettingsService.this) {
                        if(!cameraDataRecieved&& threadsCountFinished<threadsCountStarted) {
                            incrementtThreads();
                            parseTheResultOfSetNewData(param,setNewDataType);
                            eventsFromCameraRecieved();
                        } else if(cameraDataRecieved&& threadsCountFinished<threadsCountStarted) {
                            incrementtThreads();
                        }
                    }

                    if(threadsCountFinished>=threadsCountStarted){

                    }



                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] =param;
                    // A failed write counts toward the round but sends no BroadCastSetNewData
                    // broadcast.
                    incrementtThreads();
                    if(threadsCountFinished>=threadsCountStarted){

                    }

                }
            });

            return paramFromPingStatus[0];

        }
    }

    /**
     * These helpers are synchronized on the service instance, so concurrent callbacks never lose
     * an increment.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished+=1;
    }
    private synchronized void incrementtROTThreads() {
        rotthreadsCountFinished+=1;
    }
    private synchronized void incrementtZonesThreads() {
        zonesthreadsCountFinished+=1;
    }

    /**
     * Once set, this flag stays true until the next handleSetNewData round clears it.
     */
    private synchronized void eventsFromCameraRecieved() {
        cameraDataRecieved=true;
            }
    /**
     * Once set, this flag stays true until handleActionGetZonesAllCameras clears it for the next
     * zones round.
     */
    private synchronized void eventsrotFromCameraRecieved() {
        rotcameraDataRecieved=true;
    }
}
