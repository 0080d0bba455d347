/*
 * Fetches and saves one camera's ROT settings over HTTP in the background, and reports each result
 * to the app through local broadcasts. The static start methods put the URL, the session key and
 * id, and sometimes a camera index into an Intent. onHandleIntent reads that Intent and picks a
 * handler by its action. Three actions run initGetSettingsRot and one runs initSetSettingsRot, and
 * each handler wraps the outcome in two TAction callbacks that broadcast success or failure. The
 * save path builds its request body from the shared RotSetSettingModel and the chosen site held by
 * RuntimeStatusManager.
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
import com.renvotra.gold.Models.RotSetSettingModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an IntentService, it runs onHandleIntent on one worker thread, handling queued intents one at
 * a time, and stops itself once the queue is empty.
 */
public class ROTSettingsService extends IntentService {

    /**
     * These four action strings are the only values onHandleIntent matches. An Intent with any
     * other action is ignored.
     */
    private static final String ACTION_SETTINGS_ROT = "com.renvotra.gold.Services.action.action_settings_rot";
    private static final String ACTION_SETTINGS_ROT_REFRESH = "com.renvotra.gold.Services.action.action_settings_rot_refresh";
    private static final String ACTION_SETTINGS_SET_ROT = "com.renvotra.gold.Services.action.action_settings_set_rot";
    private static final String ACTION_SETTINGS_GET_ZONES = "com.renvotra.gold.Services.action.action_settings_get_zones";

    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionid";

    /**
     * Only startActionSettingsSetRot puts this extra. For the other actions, onHandleIntent reads
     * its default of -1.
     */
    private static final String EXTRA_CAMERA_NUMBER = "com.renvotra.gold.Services.extra.camera.number";


    public ROTSettingsService() {
        super("ROTSettingsService");
    }

    /**
     * Asks the system to stop the service. Intents already queued may still be pending when this
     * is called.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, ROTSettingsService.class);
        context.stopService(intent);
    }

    /**
     * Leads to handleActionSettingsRot, which posts a body of {"Rot":""} and broadcasts
     * "SettingsRotSuccess" with the outcome.
     */
    public static void startActionGetSettingsRot(Context context, String url, String sessionkey, String sessionid) {
        Intent intent = new Intent(context, ROTSettingsService.class);
        intent.setAction(ACTION_SETTINGS_ROT);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionid);
        context.startService(intent);
    }


    /**
     * Sends the same request as startActionGetSettingsRot, but the result is broadcast as
     * "SettingsRotRefresh", so receivers can tell a reload after a change from a first load.
     */
    public static void startActionGetSettingsRotAfterChange(Context context, String url, String sessionkey, String sessionid) {
        Intent intent = new Intent(context, ROTSettingsService.class);
        intent.setAction(ACTION_SETTINGS_ROT_REFRESH);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionid);
        context.startService(intent);
    }

    /**
     * cameraId is an index into the chosen site's camera list. Passing -1 makes initSetSettingsRot
     * build the zones from RotSetSettingModel instead of from that camera's stored settings.
     */
    public static void startActionSettingsSetRot(Context context, String url, String sessionkey, String sessionid,int cameraId) {
        Intent intent = new Intent(context, ROTSettingsService.class);
        intent.setAction(ACTION_SETTINGS_SET_ROT);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionid);
        intent.putExtra(EXTRA_CAMERA_NUMBER,cameraId);
        context.startService(intent);
    }

    /**
     * Uses the same GET routine. Because this action is neither ROT nor REFRESH, the posted body
     * is an empty JSON object.
     */
    public static void startActionGetZones(Context context, String url, String sessionkey, String sessionid){
        Intent intent = new Intent(context, ROTSettingsService.class);
        intent.setAction(ACTION_SETTINGS_GET_ZONES);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionid);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A null Intent is skipped, so nothing is broadcast for it.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_SETTINGS_ROT.equals(action)) {

                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionkey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionid = intent.getStringExtra(EXTRA_SESSION_ID);
                // The value stays -1 here, because the starter for this action never sets the
                // camera extra.
                final int CAMERA_NUMBER = intent.getIntExtra(EXTRA_CAMERA_NUMBER,-1);
                handleActionSettingsRot(url, sessionkey, sessionid,CAMERA_NUMBER, ACTION_SETTINGS_ROT);
            }
            else if (ACTION_SETTINGS_ROT_REFRESH.equals(action)) {

                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionkey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionid = intent.getStringExtra(EXTRA_SESSION_ID);
                final int CAMERA_NUMBER = intent.getIntExtra(EXTRA_CAMERA_NUMBER,-1);
                handleActionSettingsRotRefresh(url, sessionkey, sessionid,CAMERA_NUMBER, ACTION_SETTINGS_ROT_REFRESH);
            }

            else if (ACTION_SETTINGS_SET_ROT.equals(action)) {

                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionkey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionid = intent.getStringExtra(EXTRA_SESSION_ID);
                final int CAMERA_NUMBER = intent.getIntExtra(EXTRA_CAMERA_NUMBER,-1);
                handleActionSettingsSetRot(url, sessionkey, sessionid,CAMERA_NUMBER);
            }

            else if (ACTION_SETTINGS_GET_ZONES.equals(action)) {

                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionkey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionid = intent.getStringExtra(EXTRA_SESSION_ID);
                final int CAMERA_NUMBER = intent.getIntExtra(EXTRA_CAMERA_NUMBER,-1);
                handleActionGetZones(url, sessionkey, sessionid,CAMERA_NUMBER, ACTION_SETTINGS_GET_ZONES);
            }
        }

    }

    /**
     * Success and failure both go out under the one action name "SettingsRotSuccess". Receivers
     * must check the boolean "success" extra, and read "param" as either the JSON result or the
     * error message.
     */
    private void handleActionSettingsRot(String url, String sessionkey, String sessionid,int cameraNumber,String action) {

        initGetSettingsRot(url, sessionkey, sessionid,cameraNumber, action, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsRotSuccess").putExtra("success", true).putExtra("param", param));

            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsRotSuccess").putExtra("success", false).putExtra("param", param));

            }
        });
    }



    private void handleActionSettingsRotRefresh(String url, String sessionkey, String sessionid,int cameraNumber,String action) {

        initGetSettingsRot(url, sessionkey, sessionid,cameraNumber, action, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsRotRefresh").putExtra("success", true).putExtra("param", param));

            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsRotRefresh").putExtra("success", false).putExtra("param", param));

            }
        });
    }


    /**
     * Unlike the GET handlers, this one passes the camera index on, because initSetSettingsRot
     * uses it to choose where the zones come from.
     */
    private void handleActionSettingsSetRot(String url, String sessionkey, String sessionid,int cameraNumber) {

        initSetSettingsRot(url, sessionkey, sessionid,cameraNumber, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsSetRotSuccess").putExtra("success", true).putExtra("param", param));

            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("SettingsSetRotSuccess").putExtra("success", false).putExtra("param", param));

            }
        });
    }


    /**
     * The result goes out under "ROTSettingsGetZonesSuccess" with the same "success" and "param"
     * extras as the other handlers.
     */
    private void handleActionGetZones(String url, String sessionkey, String sessionid,int cameraNumber,String action) {
        initGetSettingsRot(url, sessionkey, sessionid,cameraNumber, action, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("ROTSettingsGetZonesSuccess").putExtra("success", true).putExtra("param", param));

            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(ROTSettingsService.this).sendBroadcast(new Intent("ROTSettingsGetZonesSuccess").putExtra("success", false).putExtra("param", param));

            }
        });
    }

    /**
     * Makes a new client for each call and shuts it down in finally. Because the method is
     * synchronized, calls on this instance never overlap. On success, good receives a JSON string
     * holding one response header and the decrypted body under "params".
     */
    public synchronized void initGetSettingsRot(String serverUrl, String sessionKey, String sessionID, int cameraNumber,String action, TAction<String> good, TAction<String> bad)
    {

        HttpResponse response;
        HttpClient httpclient = new DefaultHttpClient();

        // Only a connection timeout is set here, so a slow read can block for longer.
        // initSetSettingsRot also sets a socket timeout.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        JSONObject sentData = new JSONObject();
        try
        {


            // For GET_ZONES nothing is put, so the encrypted body is just {}.
            if (action.equals(ACTION_SETTINGS_ROT) || action.equals(ACTION_SETTINGS_ROT_REFRESH)) {
                sentData.put("Rot", "");
            }


            // AESNewCrypt builds the POST from the JSON body, the URL, the session id and the
            // session key. The same key is used below to decrypt the reply.
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionID, sessionKey);


            response = httpclient.execute(post);


            JSONObject j = new JSONObject();
            // The header is chosen by position, index 1, not by name. If the response has fewer
            // than two headers, the array access throws, and the catch reports it through bad.
            j.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());

            String decrypt = AESNewCrypt.getStringResponseWithSession(response, sessionKey);


            // The decrypted text must parse as a JSON object. Otherwise a JSONException sends the
            // call to bad instead of good.
            j.put("params", new JSONObject(decrypt));


            String strResponse = j.toString();



            // good runs inside the try block, so an exception thrown by a receiver-side callback
            // would also end up calling bad.
            good.execute(strResponse);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            // getMessage() can be null, so the failure broadcast's "param" may carry no text.
            bad.execute(e.getMessage());
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }

    }

    /**
     * Builds {"Rot":{"Enabled","ReceiveEmailOnTrigger":{"Enabled"},"Zones":[...]}} and posts it
     * encrypted. Success is judged only by the value of response header index 1, and the response
     * body is not read.
     */
    public synchronized void initSetSettingsRot(String serverUrl, String sessionKey, String sessionID, int cameraNumber, TAction<String> good, TAction<String> bad)
    {

        HttpResponse response;
        HttpClient httpclient = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        // The same limit from ConstantsData is used for both the connection timeout and the read
        // timeout.
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject rot = new JSONObject();

        JSONObject rot_email = new JSONObject();
        JSONObject rot_sms = new JSONObject();
        JSONObject sentData = new JSONObject();
        JSONArray jsonArrayZones = new JSONArray();

        // If the manager holds no model, the first getter throws inside the try, and bad receives
        // the exception message.
        RotSetSettingModel rotSetGeneralSettingModel = RuntimeStatusManager.getInstance().getRotSetSettingModel();
        try
        {


                // The model stores flags as ints. toBoolean maps 1 to true and every other value
                // to false.
                rot_email.put("Enabled", toBoolean(rotSetGeneralSettingModel.getROT_Email()));
                rot.put("Enabled", toBoolean(rotSetGeneralSettingModel.getROT_Enabled()));
                rot.put("ReceiveEmailOnTrigger", rot_email);
                // With a camera index, the zones are copied unchanged from that camera's stored
                // settings JSON rather than taken from the edited model.
                if(cameraNumber != -1){

                    SitesFromDbModel chosensite = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
                    // The stored string must have the shape {"params":{"Rot":{...}}}. A missing
                    // key or an index past the list end throws, and the call goes to bad.
                    JSONObject Json_Settings_object = new JSONObject(chosensite.getCameraFromPMHModelArrayList().get(cameraNumber).getRotSettingsJsonObject()).getJSONObject("params");

                    // If the stored Rot has no "Zones", jsonArrayZones stays an empty array, so
                    // the body sends "Zones":[].
                    if (Json_Settings_object.getJSONObject("Rot").has("Zones")) {

                        jsonArrayZones = new JSONObject(chosensite.getCameraFromPMHModelArrayList().get(cameraNumber).getRotSettingsJsonObject()).getJSONObject("params").getJSONObject("Rot").getJSONArray("Zones");
                    }


                }else{
                    // Walks the list from last to first, so the JSON order is reversed. For
                    // example, zones numbered 1, 2, 3 in the list are sent as 3, 2, 1. ARM or
                    // DISARM becomes true only when it equals 1.
                    for (int i = rotSetGeneralSettingModel.getRotZoneModelArrayList().size() - 1; i >= 0; i--) {


                        jsonArrayZones.put(
                                new JSONObject().put("Id", rotSetGeneralSettingModel.getRotZoneModelArrayList().get(i).getZoneNumber())
                                        .put("Arm", new JSONObject().put("Enabled", rotSetGeneralSettingModel.getRotZoneModelArrayList().get(i).getARM() == 1 ? true : false))
                                        .put("Disarm", new JSONObject().put("Enabled", rotSetGeneralSettingModel.getRotZoneModelArrayList().get(i).getDISARM() == 1 ? true : false)));


                    }
                }
                rot.put("Zones", jsonArrayZones);

            sentData.put("Rot", rot);


            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionID, sessionKey);
            response = httpclient.execute(post);
            if (response != null)
            {
                JSONObject j = new JSONObject();
                j.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                String strResponse = j.toString();
                // The header value "0" is treated as success, and any other value goes to bad.
                // Both callbacks get the same one-entry JSON, for example {"name":"0"}.
                if(response.getAllHeaders()[1].getValue().trim().equals("0")) {
                    good.execute(strResponse);
                }else{
                    bad.execute(strResponse);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("SettingsRotHTTPsss","Error on initSetSettingsRot "+e.getMessage());
            bad.execute(e.getMessage());
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }

    }

    /**
     * Only 0 and 1 have their own cases. Any other int, such as 2 or -1, falls to default and
     * returns false, the same as 0.
     */
    private boolean toBoolean(int number){

        boolean MJPEG = false;

        switch (number)
        {
            case 0:
                MJPEG = false;
                break;
            case 1:
                MJPEG = true;
                break;
            default:
                break;
        }
        return MJPEG;

    }

    // Reads the whole stream into a single string.
    public String convertStreamToString(java.io.InputStream is)
    {
        // The "\\A" delimiter matches only at the start of the input, so the first token is the
        // whole stream. An empty stream has no token, and the method returns "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
