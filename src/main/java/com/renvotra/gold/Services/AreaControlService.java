/*
 * IntentService that sends an area-control JSON to a server as an encrypted POST and reports the
 * outcome through a local broadcast. startActionChangeAreaControl packs the URL, session data and
 * JSON into extras, and onHandleIntent unpacks them on the worker thread.
 * handleActionChangeAreaStatus supplies two callbacks, and changeAreaStatusFInal makes the HTTP
 * call and invokes one of them. Both outcomes broadcast the action "AreaControlServiceSuccess"
 * with a boolean "success" and a string "param".
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * calls that service to edit the AreaStatus
 * depends on AESNewCrypt class
 */
public class AreaControlService extends IntentService {
    private static final String ACTION_Area_Control = "com.renvotra.gold.Services.action.AreaControl";

    private static final String EXTRA_URL = "com.renvotra.gold.Services.extra.url";
    private static final String EXTRA_SESSION_KEY = "com.renvotra.gold.Services.extra.sessionkey";
    private static final String EXTRA_SESSION_ID = "com.renvotra.gold.Services.extra.sessionID";
    private static final String EXTRA_CAMERA_NUMBER = "com.renvotra.gold.Services.extra.caermaNumber";
    private static final String EXTRA_JSON_ARRAY_AREA_CONTROL = "com.renvotra.gold.Services.extra.jsonArrayAreaControl";


    /**
     * jsonArrayAreaControl must be text of a JSON object, since it is later parsed with new
     * JSONObject.
     */
    public static void startActionChangeAreaControl(Context context,String url, String sessionKey, String sessionID, int cameraNumber, String jsonArrayAreaControl ) {
        Intent intent = new Intent(context, AreaControlService.class);
        intent.setAction(ACTION_Area_Control);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionID);
        intent.putExtra(EXTRA_CAMERA_NUMBER, cameraNumber);
        intent.putExtra(EXTRA_JSON_ARRAY_AREA_CONTROL, jsonArrayAreaControl);
        context.startService(intent);
    }


    public AreaControlService() {
        super("AreaControlService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored and broadcast nothing.
            if (ACTION_Area_Control.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String sessionKey = intent.getStringExtra(EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
                // -1 stands for a missing camera number.
                final int cameraNumber = intent.getIntExtra(EXTRA_CAMERA_NUMBER, -1);
                final String jsonArrayAreaControl = intent.getStringExtra(EXTRA_JSON_ARRAY_AREA_CONTROL);
                handleActionChangeAreaStatus(url, sessionKey, sessionId, cameraNumber, jsonArrayAreaControl);

            }
        }
    }

    private void handleActionChangeAreaStatus(String url, String modulesessionKey, String sessionID, int cameraNumber, String jsonArrayAreaControl ) {

        // Success and failure share one action name, so receivers must check the "success" extra;
        // "param" holds the header JSON on success or the error text on failure.
        changeAreaStatusFInal(url, modulesessionKey, sessionID, cameraNumber, jsonArrayAreaControl, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(AreaControlService.this).
                        sendBroadcast(new Intent("AreaControlServiceSuccess").
                                putExtra("success", true).
                                putExtra("param", param));
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                LocalBroadcastManager.getInstance(AreaControlService.this).
                        sendBroadcast(new Intent("AreaControlServiceSuccess").
                                putExtra("success", false).
                                putExtra("param", param));
            }
        });

    }

    /**
     * Synchronized on the service instance, so concurrent direct callers run one at a time; a
     * fresh client is built and shut down per call.
     */
    public synchronized void changeAreaStatusFInal(String serverUrl, String sessionKey, String sessionId,final int cameraNumber,
                                                    String JsonArrayAreaControl, TAction<String> good, TAction<String> bad) {
        HttpResponse r;
        HttpPost httppost;

        HttpClient client = new DefaultHttpClient();
        // Only the connection timeout is set, taken from ConstantsData.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        JSONObject jsonObject = new JSONObject();
        try {
            // Malformed input throws JSONException here, which lands in the catch and reports
            // failure with the exception message.
            JSONObject jsonArrayAreaControlParat = new JSONObject(JsonArrayAreaControl);
            // AESNewCrypt builds the POST for serverUrl from the body and the session id and key.
            httppost = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonArrayAreaControlParat, serverUrl, sessionId, sessionKey);

            r = client.execute(httppost);
            // If no response object comes back, neither callback runs and nothing is broadcast.
            if (r != null) {
                int status = r.getStatusLine().getStatusCode();
                // A non-2xx status or fewer than two headers fails with text such as "HTTP 500";
                // the header count check keeps index 1 below in range.
                if (status < 200 || status >= 300 || r.getAllHeaders().length < 2) {
                    bad.execute("HTTP " + status);
                    return;
                }
                jsonObject = new JSONObject();
                // The second reply header becomes a one-key JSON object with name and value
                // trimmed, e.g. header "Token" with value " abc " gives {"Token":"abc"}.
                jsonObject.put(r.getAllHeaders()[1].getName().trim(), (r.getAllHeaders()[1].getValue()).trim());
                String s = jsonObject.toString();
                good.execute(s);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // getMessage may be null, so failure broadcasts can carry a null "param".
            bad.execute(e.getMessage());
        } finally {
            // Runs after the early return and after exceptions too, releasing the client's
            // connections every time.
            client.getConnectionManager().shutdown();
        }

    }

    public String convertStreamToString(java.io.InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }



}
