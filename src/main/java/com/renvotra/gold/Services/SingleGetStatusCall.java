/*
 * Sends encrypted POST requests for status, keep-alive, panic, remaining ROD time and white-LED
 * changes, and reports the results as local broadcasts. Callers use the static start helpers,
 * which pack the URL, session key and session id into an Intent. IntentService then hands each
 * Intent, one at a time on a worker thread, to onHandleIntent, which picks a handler by the action
 * string. Each handler calls one of the synchronized HTTP methods with a success and a failure
 * callback. The success callbacks parse the JSON and broadcast the outcome; area filtering reads
 * the area id held by the RuntimeStatusManager singleton.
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

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SingleGetStatusCall extends IntentService {
    /**
     * Intent action strings; each start helper sets exactly one, and onHandleIntent compares
     * against them to choose the handler.
     */
    private static final String ACTION_GET_STATUS = "com.renvotra.gold.Services.action.get_status";
    private static final String ACTION_GET_KEEP_ALIVE = "com.renvotra.gold.Services.action.get_Keep_Alive";
    private static final String ACTION_PANIC = "com.renvotra.gold.Services.action.panic";
    private static final String ACTION_ROD_TIME_LEFT = "com.renvotra.gold.Services.action.rodtimeleft";
    private static final String ACTION_SET_WHITE_LED_STATUS = "com.renvotra.gold.Services.action.setwhiteledstatus";

    /**
     * Extra keys shared by the start helpers and onHandleIntent; a key written by one side must
     * match the one read by the other.
     */
    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String WHITE_LED_SWITCH = "com.renvotra.gold.Services.extra.whiteLedSwitch";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionId";
    private static final String EXTRA_PANIC = "com.renvotra.gold.Services.extra.panic";



    /**
     * The name passed to IntentService labels its worker thread.
     */
    public SingleGetStatusCall() {
        super("SingleGetStatusCall");
    }


    /**
     * Queues a status request carrying only the URL, session key and session id; the status result
     * arrives later as a getStatusSingleSuccess broadcast.
     */
    public static void startActionGetStatus(Context context, String url, String sessionkey, String sessionId, int cameraNumber) {
        Intent intent = new Intent(context, SingleGetStatusCall.class);
        intent.setAction(ACTION_GET_STATUS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startService(intent);
    }

    /**
     * Queues a keep-alive request; on failure a getKeepAliveSuccess broadcast with success false
     * is sent.
     */
    public static void startActionGetKeepAlive(Context context, String url, String sessionkey, String sessionId) {
        Intent intent = new Intent(context, SingleGetStatusCall.class);
        intent.setAction(ACTION_GET_KEEP_ALIVE);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startService(intent);
    }

    /**
     * Queues a panic request; the panic code travels as an int extra and ends up as the Panic
     * field of the request body.
     */
    public static void startActionPanic(Context context, String url, String sessionkey, String sessionId, int panic) {
        Intent intent = new Intent(context, SingleGetStatusCall.class);
        intent.setAction(ACTION_PANIC);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_PANIC, panic);
        context.startService(intent);
    }

    /**
     * Queues a request for the remaining ROD time, answered by an RODTimeLeftBroadCast broadcast.
     */
    public static void startActionRODTimeLeft(Context context, String url, String sessionkey, String sessionId, int cameraNumber) {
        Intent intent = new Intent(context, SingleGetStatusCall.class);
        intent.setAction(ACTION_ROD_TIME_LEFT);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startService(intent);
    }

    /**
     * Queues the white-LED change; the boolean travels under WHITE_LED_SWITCH and becomes the
     * VodColorState value.
     */
    public static void startWhiteLedSwitch(Context context, String url, String sessionkey, String sessionId, boolean onOff) {
        Intent intent = new Intent(context, SingleGetStatusCall.class);
        intent.setAction(ACTION_SET_WHITE_LED_STATUS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionkey);
        intent.putExtra(WHITE_LED_SWITCH, onOff);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startService(intent);
    }

    /**
     * Runs on the IntentService worker thread, so the blocking HTTP calls below stay off the main
     * thread; an action matching none of the constants is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET_STATUS.equals(action)) {
                final String url_ = intent.getStringExtra(EXTRA_URL);
                final String session_ = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                handleActionFoo(url_, session_, sessionId);
            }else if (ACTION_GET_KEEP_ALIVE.equals(action)) {
                final String url_ = intent.getStringExtra(EXTRA_URL);
                final String session_ = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                handleActionKeepAlive(url_, session_, sessionId);
            }else if (ACTION_PANIC.equals(action)) {
                final String url_ = intent.getStringExtra(EXTRA_URL);
                final String session_ = intent.getStringExtra(EXTRA_SESSION_KEY);
                // A missing panic extra falls back to -1, which initVOD treats as no panic, so the
                // request is then sent with an empty body like a status request.
                final int panicId = intent.getIntExtra(EXTRA_PANIC, -1);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                handleActionPanic(url_, session_, sessionId, panicId);
            }
            else if (ACTION_ROD_TIME_LEFT.equals(action)) {
                final String url_ = intent.getStringExtra(EXTRA_URL);
                final String session_ = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                handleActionRODTimeLeft(url_, session_, sessionId);
            }
            else if (ACTION_SET_WHITE_LED_STATUS.equals(action)) {
                final String url_ = intent.getStringExtra(EXTRA_URL);
                final String session_ = intent.getStringExtra(EXTRA_SESSION_KEY);
                // A missing switch extra reads as false, turning the color state off.
                final boolean andSet = intent.getBooleanExtra(WHITE_LED_SWITCH, false);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                handleWhiteLedSwitch(url_, session_, sessionId, andSet);
            }
        }
    }

    /**
     * Success goes to extactParamsPanic, which itself broadcasts success true or false; a
     * transport or decryption failure broadcasts success false straight away.
     */
    private void handleActionPanic(String url_, String session_, String sessionId, int panicId) {
        initVOD(url_, session_, sessionId, panicId, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                extactParamsPanic(params);
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                LocalBroadcastManager.getInstance(SingleGetStatusCall.this).sendBroadcast(new Intent("getPanicSuccess").putExtra("success",false));
            }
        });
    }


    /**
     * Fetches status through initVOD with panicId -1, so the body is an empty JSON object; the
     * decoded areas go to extactParams.
     */
    private void handleActionFoo(String url_, String session_, String sessionId) {
        initVOD(url_, session_, sessionId, -1, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                extactParams(params);
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                LocalBroadcastManager.getInstance(SingleGetStatusCall.this).sendBroadcast(new Intent("getStatusSingleSuccess").putExtra("success",false));
            }
        });
    }

    /**
     * The success string from getKeepAlive holds only one header entry and no decrypted body, so
     * extactParams reaches parseTheAreas only if that header is itself named params.
     */
    private void handleActionKeepAlive(String url_, String session_, String sessionId) {
        getKeepAlive(url_, session_, sessionId, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
               extactParams(params);
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                LocalBroadcastManager.getInstance(SingleGetStatusCall.this).sendBroadcast(new Intent("getKeepAliveSuccess").putExtra("success",false));
            }
        });
    }

    /**
     * Uses the same request path as the status call, but the success text is read for a time-left
     * value rather than area panics.
     */
    private void handleActionRODTimeLeft(String url_, String session_, String sessionId) {
        initVOD(url_, session_, sessionId, -1, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                extactParamsRODTimeLeft(params);
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
                LocalBroadcastManager.getInstance(SingleGetStatusCall.this).sendBroadcast(new Intent("RODTimeLeftBroadCast").putExtra("success",false));
            }
        });
    }


    /**
     * Sends two requests in order: first VodSessionState true to /vod/session/set, then
     * VodColorState to /vod/color/set. Both callbacks are empty, so no broadcast results either
     * way.
     */
    private void handleWhiteLedSwitch(String url_, String session_, String sessionId, boolean onOff) {

        changeWhiteLedManualAuto(url_, session_, sessionId,true, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
            }
        });

        // Runs even if the session request failed, because changeWhiteLedManualAuto catches its
        // own exceptions.
        initWhiteLedSwitch(url_, session_, sessionId, onOff, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
            }
        }, new TAction<String>()
        {
            @Override
            public void execute(String params)
            {
            }
        });
    }

    /**
     * Expects initVOD's wrapper object, where the header entry sits beside the decrypted body
     * under params.
     */
    private void extactParams(String params) {
        int startResult = -1;
        try {
            JSONObject getData = new JSONObject(params);
            // org.json getInt also converts a numeric string, so a header value "0" stored as text
            // reads as 0.
            if (getData.has("Result-Code")) {
                startResult = getData.getInt("Result-Code");
            }
            // Only a Result-Code of 0 leads to parsing. For example, a header value of 5 leaves
            // startResult at 5, and then no broadcast at all is sent, not even a failure.
            if (getData.has("params") && startResult == 0) {
                JSONObject secondLevelParams = getData.getJSONObject("params");
                JSONArray jsonArrayAreaStatus = secondLevelParams.getJSONArray("Areas");
                parseTheAreas(jsonArrayAreaStatus);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Works out a status text and, when it equals ok, broadcasts the time left; any other outcome
     * sends nothing.
     */
    private void extactParamsRODTimeLeft(String params) {
        String getTheRes = "";
        try {
            JSONObject getData = new JSONObject(params);
            if (getData.has("ResultCode")) {
                // ResultCodes maps the numeric code to text; when that text holds a pipe, the part
                // after the first pipe becomes the status text.
                String res = ResultCodes.returnIntegerResult(getData.getInt("ResultCode"));
                if (res.contains("|")) {
                    String[] resSplit = res.split("\\|");
                    String HttpErrorcode = resSplit[0];
                    String HttpErrorMessage = resSplit[1];
                    getTheRes = HttpErrorMessage;
                }
            }
            // A Result-Code of 0 overrides any earlier text with ok, so the header entry decides
            // success.
            if(getData.has("Result-Code")) {
                int startResult = getData.getInt("Result-Code");
                if (startResult == 0) {
                    getTheRes = "ok";
                }

            }if(getData.has("RODTimeLeft") && getTheRes.equals("ok")){
                // A top-level RODTimeLeft key is read directly; the params branch below may send a
                // second broadcast from the same response.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("RODTimeLeftBroadCast").putExtra("RODTimeLeft", getData.getInt("RODTimeLeft")).putExtra("success", true));
            }

            if (getData.has("params") && getTheRes.equals("ok")) {
                // The decrypted body's Status.TimeLeft is sent under the same RODTimeLeft extra; a
                // missing key throws JSONException and skips the broadcast.
                JSONObject params_ = getData.getJSONObject("params").getJSONObject("Status");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("RODTimeLeftBroadCast").putExtra("RODTimeLeft", params_.getInt("TimeLeft")).putExtra("success", true));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same ok rule as extactParamsRODTimeLeft, then broadcasts getPanicSuccess with the
     * raw response string under param whether or not it succeeded.
     */
    private void extactParamsPanic(String params) {
        String getTheRes = "";
       try {
           JSONObject getData = new JSONObject(params);
           if (getData.has("ResultCode")) {
               String res = ResultCodes.returnIntegerResult(getData.getInt("ResultCode"));
               if (res.contains("|")) {
                   String[] resSplit = res.split("\\|");
                   String HttpErrorcode = resSplit[0];
                   String HttpErrorMessage = resSplit[1];
                   getTheRes = HttpErrorMessage;
               }
           }
           if(getData.has("Result-Code")) {
               int startResult = getData.getInt("Result-Code");
               if(startResult == 0){
                   getTheRes = "ok";
               }

           }

           // Any text other than ok, including the empty default when neither result key exists,
           // is reported as success false.
           if(getTheRes.equals("ok"))
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("getPanicSuccess").putExtra("success",true).putExtra("param",params));
            else
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("getPanicSuccess").putExtra("success",false).putExtra("param",params));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts all three flags at false and sets them only from areas whose Id equals the logged-in
     * area id; if several areas match, the last one wins. A JSONException in one area, for example
     * a missing Options object, skips the rest of that area's checks while the loop goes on.
     */
    private void parseTheAreas(JSONArray jsonArrayAreaStatus) {
        boolean FirePanic = false;
        boolean MedicalPanic = false;
        boolean PolicePanic = false;
        for (int i = 0; i < jsonArrayAreaStatus.length(); i++) {

            try {
                // Each flag is read only when its key exists under Options.Panic, so a missing key
                // leaves the earlier value in place.
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Fire") && RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                    FirePanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Fire");
                }
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Medical") && RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                    MedicalPanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Medical");
                }
                if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").has("Emergency") && RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("Id")) {
                    // The Emergency flag is broadcast under the PolicePanic extra name.
                    PolicePanic = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Options").getJSONObject("Panic").getBoolean("Emergency");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // Sent with success true after the loop, even if some or all areas could not be parsed.
        Intent intent = new Intent("getStatusSingleSuccess");
        intent.putExtra("success",true);
        intent.putExtra("MedicalPanic",MedicalPanic);
        intent.putExtra("PolicePanic",PolicePanic);
        intent.putExtra("FirePanic",FirePanic);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Synchronized on the service instance, like the other request methods, so requests through
     * one instance never overlap. On success, good receives a JSON string with the second response
     * header as a key/value pair and the decrypted body under params; on any exception, bad
     * receives the exception message.
     */
    public synchronized void initVOD(String url, String sessionKey, String sessionId, int panicId, TAction<String> good, TAction<String> bad) {

        HttpResponse response = null;
        String strResponse = "";

        HttpClient client = new DefaultHttpClient();
        // Only the connect timeout is set, in milliseconds, using the shared limit from
        // ConstantsData.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();

        //sets the post request configuration
        try {
            // A panicId of -1 means no Panic field; any other value, including 0, is added to the
            // body.
            if (panicId == -1) {
                HttpPost request = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, url, sessionId, sessionKey);
                response = client.execute(request);
            }else {
                    sentData.put("Panic", panicId);
                    HttpPost request = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, url, sessionId, sessionKey);
                    response = client.execute(request);

            }
            if(response!=null)
            {
                JSONObject jsonObjResponse = new JSONObject();
                // Reads whichever header comes second in the response, so the key depends on the
                // server's header order; fewer than two headers throws, which the catch turns into
                // the failure callback.
                jsonObjResponse.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                // Decrypts the body with the session key; the result must be a JSON object, or the
                // new JSONObject throws and the failure callback runs.
                String getData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                jsonObjResponse.put("params", new JSONObject(getData));
                strResponse=jsonObjResponse.toString() ;
                // good.execute runs inside the try, so an unchecked exception thrown by the
                // success handler also triggers bad.
                good.execute(strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            // Each call builds its own client, so its connection manager is shut down here whether
            // the request succeeded or failed.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends an empty encrypted body and returns only the second header as a JSON pair, without
     * decrypting the body.
     */
    public synchronized void getKeepAlive(String url, String sessionKey,String sessionId, TAction<String> good, TAction<String> bad) {

        HttpResponse response = null;
        String strResponse = "";

        HttpClient client = new DefaultHttpClient();
        // Uses a fixed connect timeout of 4000 ms rather than the shared ConstantsData limit.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 4000);
        JSONObject sentData = new JSONObject();

        //sets the post request configuration
        try {

            HttpPost request = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, url, sessionId, sessionKey);
            response = client.execute(request);
            if(response!=null)
            {
                JSONObject jsonObjResponse = new JSONObject();
                jsonObjResponse.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                strResponse=jsonObjResponse.toString() ;
                good.execute(strResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }




    /**
     * Posts VodColorState to the base URL with /vod/color/set appended; the decrypted body is
     * passed to good as is, with no header wrapper.
     */
    public synchronized void initWhiteLedSwitch(String url, String sessionKey, String sessionId, boolean onOff, TAction<String> good, TAction<String> bad) {

        HttpResponse response = null;
        String strResponse = "";

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();

        //sets the post request configuration
        try {

                sentData.put("VodColorState", onOff);
                // The path is added directly to url, so url must not end with a slash or the
                // result will hold two.
                HttpUriRequest request = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, url+"/vod/color/set", sessionId, sessionKey);
                response = client.execute(request);
                Log.d("the response is: " + response,"");
            if(response!=null)
            {
                strResponse = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                good.execute(strResponse);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Posts VodSessionState to url plus /vod/session/set and passes the decrypted body to good
     * unchanged.
     */
    public synchronized void changeWhiteLedManualAuto(String url, String sessionKey, String sessionId, boolean onOff, TAction<String> good, TAction<String> bad) {

        HttpResponse response = null;
        String strResponse = "";

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();

        //sets the post request configuration
        try {
            sentData.put("VodSessionState", onOff);
            HttpUriRequest request = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, url+"/vod/session/set", sessionId, sessionKey);
            response = client.execute(request);
            Log.d("the response is: " + response,"");
            if(response!=null)
            {
                strResponse = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                good.execute(strResponse);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

    }






    /**
     * Convert a inputstream to string
     *
     * @param is inputstream
     * @return String
     */
    public String convertStreamToString(InputStream is) {

        // The \A delimiter matches only at the very start of input, so the whole stream comes back
        // as one token; an empty stream yields "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";

    }


}
