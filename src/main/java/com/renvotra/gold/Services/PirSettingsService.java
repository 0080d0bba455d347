/*
 * Reads and writes a camera's PIR settings over HTTP on the IntentService worker thread, one
 * request per queued intent. Four static starters pack the IP, port and, as needed, the JSON to
 * post and a session key and id into an intent with its own action, and onHandleIntent matches
 * that action to a handler. Plain handlers post JSON to /app/pir-settings/get or /set; encrypted
 * ones post to /app/pir-settings-encrypted/ through AESNewCrypt using the session id and key, and
 * decrypt the reply with the session key. Every outcome is broadcast locally as "pirParamsChange",
 * with "success" for writes and "get" or "error" for reads.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESNewCrypt;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread: reads and writes the PIR settings of a camera.
 */
public class PirSettingsService extends IntentService {
    /**
     * Action strings that onHandleIntent matches to a handler; each plain action and its encrypted
     * twin differ only by the ".enc" suffix.
     */
    private static final String ACTION_SET_NEW_DATA_SINGLE_CAMERA = "com.renvotra.gold.Pir.settings.action.set.pir.data";
    private static final String ACTION_SET_NEW_DATA_SINGLE_CAMERA_ENC = "com.renvotra.gold.Pir.settings.action.set.pir.data.enc";
    private static final String ACTION_GET_PIR_DATA = "com.renvotra.gold.Pir.settings.action.get.pir.data";
    private static final String ACTION_GET_PIR_DATA_ENC = "com.renvotra.gold.Pir.settings.action.get.pir.data.enc";

    /**
     * Extra keys shared by the starters and onHandleIntent; the JSON to post uses the literal key
     * "jsonParamsToPost" instead.
     */
    private static final String PARAM_EXTRA_IP_ADDRESS = "com.renvotra.gold.Pir.settings.action.param_extra_ip_address";
    private static final String PARAM_EXTRA_SESSION_KEY = "com.renvotra.gold.Pir.settings.action.param_extra_session_key";
    private static final String PARAM_EXTRA_SESSION_ID = "com.renvotra.gold.Pir.settings.action.param_extra_session_id";
    private static final String PARAM_EXTRA_HTTP_PORT = "com.renvotra.gold.Pir.settings.action.param_extra_port";


    public PirSettingsService() {
        super("PirSettingsService");
    }

    /**
     * Starts this service to read the PIR settings with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionGetPirData(Context localBroadcastManager, String ipAddress, String httpPort) {
        // The Context parameter both targets the intent at this class and starts the service; the
        // request runs later on the worker thread.
        Intent intent = new Intent(localBroadcastManager, PirSettingsService.class);
        intent.setAction(ACTION_GET_PIR_DATA);
        intent.putExtra(PARAM_EXTRA_IP_ADDRESS, ipAddress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        localBroadcastManager.startService(intent);
    }

    /**
     * Adds the session key and id, which handleActionGetPirDataEnc passes to AESNewCrypt.
     */
    public static void startActionGetPirDataEnc(Context localBroadcastManager, String ipAddress, String httpPort, String sessionKey, String sessionId) {
        Intent intent = new Intent(localBroadcastManager, PirSettingsService.class);
        intent.setAction(ACTION_GET_PIR_DATA_ENC);
        intent.putExtra(PARAM_EXTRA_IP_ADDRESS, ipAddress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        intent.putExtra(PARAM_EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(PARAM_EXTRA_SESSION_ID, sessionId);
        localBroadcastManager.startService(intent);
    }


    /**
     * jsonParamsToPost must be the text of a JSON object; it is parsed only in the handler, so
     * invalid text surfaces as a "success" false broadcast.
     */
    public static void startActionSetPirDataSingleCamera(Context localBroadcastManager, String jsonParamsToPost, String ipAddress, String httpPort) {
        Intent intent = new Intent(localBroadcastManager, PirSettingsService.class);
        intent.setAction(ACTION_SET_NEW_DATA_SINGLE_CAMERA);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_EXTRA_IP_ADDRESS, ipAddress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        localBroadcastManager.startService(intent);
    }

    /**
     * Same extras as the plain write plus the session key and id used for encryption and
     * decryption.
     */
    public static void startActionSetPirDataSingleCameraEnc(Context localBroadcastManager, String jsonParamsToPost, String ipAddress, String httpPort, String sessionKey, String sessionId) {
        Intent intent = new Intent(localBroadcastManager, PirSettingsService.class);
        intent.setAction(ACTION_SET_NEW_DATA_SINGLE_CAMERA_ENC);
        intent.putExtra("jsonParamsToPost", jsonParamsToPost);
        intent.putExtra(PARAM_EXTRA_IP_ADDRESS, ipAddress);
        intent.putExtra(PARAM_EXTRA_HTTP_PORT, httpPort);
        intent.putExtra(PARAM_EXTRA_SESSION_KEY, sessionKey);
        intent.putExtra(PARAM_EXTRA_SESSION_ID, sessionId);
        localBroadcastManager.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent; it is skipped without any broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            // An unknown or missing action matches no branch and is dropped silently, so no
            // broadcast is sent.
            if (ACTION_SET_NEW_DATA_SINGLE_CAMERA.equals(action)) {
                final String jsonParamsToPost = intent.getStringExtra("jsonParamsToPost");
                final String ipAddress = intent.getStringExtra(PARAM_EXTRA_IP_ADDRESS);
                final String httpPort = intent.getStringExtra(PARAM_EXTRA_HTTP_PORT);
                handleSetPirParams(jsonParamsToPost, ipAddress, httpPort);
            } else if (ACTION_SET_NEW_DATA_SINGLE_CAMERA_ENC.equals(action)) {
                final String jsonParamsToPost = intent.getStringExtra("jsonParamsToPost");
                final String ipAddress = intent.getStringExtra(PARAM_EXTRA_IP_ADDRESS);
                final String httpPort = intent.getStringExtra(PARAM_EXTRA_HTTP_PORT);
                final String sessionKey = intent.getStringExtra(PARAM_EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(PARAM_EXTRA_SESSION_ID);
                handleSetPirParamsEnc(jsonParamsToPost, ipAddress, httpPort, sessionKey, sessionId);
            } else if (ACTION_GET_PIR_DATA.equals(action)) {
                final String ipAddress = intent.getStringExtra(PARAM_EXTRA_IP_ADDRESS);
                final String httpPort = intent.getStringExtra(PARAM_EXTRA_HTTP_PORT);
                handleActionGetPirData(ipAddress, httpPort);
            } else if (ACTION_GET_PIR_DATA_ENC.equals(action)) {
                final String ipAddress = intent.getStringExtra(PARAM_EXTRA_IP_ADDRESS);
                final String httpPort = intent.getStringExtra(PARAM_EXTRA_HTTP_PORT);
                final String sessionKey = intent.getStringExtra(PARAM_EXTRA_SESSION_KEY);
                final String sessionId = intent.getStringExtra(PARAM_EXTRA_SESSION_ID);
                handleActionGetPirDataEnc(ipAddress, httpPort, sessionKey, sessionId);
            }
        }
    }

    /**
     * Posts the new PIR settings to the camera in the provided background thread
     * and broadcasts whether it succeeded.
     */
    private void handleSetPirParams(String jsonParamsToPost, String ipAddress, String httpPort) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response;
        String serverUrl = "http://" + ipAddress + ":" + httpPort + "/app/pir-settings/set";
        try {
            // Parsing rejects text that is not a JSON object with a JSONException, which the catch
            // turns into "success" false.
            JSONObject sentData = new JSONObject(jsonParamsToPost);
            HttpPost post = new HttpPost(serverUrl);
            StringEntity entity = new StringEntity(sentData.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(entity);
            response = httpClient.execute(post);
            //parse the response here
            if (response != null) {
                // BasicResponseHandler returns the body for a status below 300 and throws
                // HttpResponseException otherwise, which ends in the catch with "success" false.
                String strResponse = new BasicResponseHandler().handleResponse(response);
                Log.d("cameraLabel", "response: " + strResponse);
                // Success only when the body is exactly "null\n"; any other body, including an
                // empty one or JSON, is reported as failure.
                if (strResponse.equals("null\n")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", true));
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", false));
        } finally {
            // Releases the connection on every path, including after an exception.
            httpClient.getConnectionManager().shutdown();
        }


    }

    private void handleSetPirParamsEnc(String jsonParamsToPost, String ipAddress, String httpPort, String sessionKey, String sessionId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());

        HttpResponse response;
        // Same flow as handleSetPirParams but against the encrypted endpoint, with the reply
        // decrypted before it is checked.
        String serverUrl = "http://" + ipAddress + ":" + httpPort + "/app/pir-settings-encrypted/set";
        try {
            JSONObject sentData = new JSONObject(jsonParamsToPost);
            HttpPost post = new HttpPost(serverUrl);
            StringEntity entity = new StringEntity(sentData.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            // The request actually sent is the one AESNewCrypt builds from sentData, the URL and
            // the session id and key.
            post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            response = httpClient.execute(post);

            //parse the response here
            if (response != null) {
                // decrypt the response, and parse it
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                Log.d("cameraLabel", "response: " + decryptedData);
                // The decrypted text follows the same rule as the plain write: only "null\n" means
                // success.
                if (decryptedData.equals("null\n")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", true));
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failed encryption, decryption or network errors all end here and report "success"
            // false.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("success", false));
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    private void handleActionGetPirData(String ipAddress, String httpPort) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        String serverUrl = "http://" + ipAddress + ":" + httpPort + "/app/pir-settings/get";
        HttpResponse response;
        try {
            // Reads send an empty JSON object "{}" as the body.
            JSONObject sentData = new JSONObject();
            HttpPost post = new HttpPost(serverUrl);
            StringEntity entity = new StringEntity(sentData.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(entity);

            response = httpClient.execute(post);

            //parse the response here
            if (response != null) {

                // A status of 300 or above throws here and is reported through the catch.
                String strResponse = new BasicResponseHandler().handleResponse(response);
                Log.d("cameraLabel", "response: " + strResponse);
                if (!strResponse.equals("")) {
                    // The raw body goes out under "get" and receivers parse it; receivers tell
                    // reads from writes on the shared action by which extra is present.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("get", strResponse));
                } else {
                    // Both an empty body and an exception send "error" with an empty string, so
                    // its value does not tell the two cases apart.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("error", strResponse));
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("error", ""));
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Same flow as handleActionGetPirData, but the empty request is encrypted and the reply
     * decrypted with the session key.
     */
    private void handleActionGetPirDataEnc(String ipAddress, String httpPort, String sessionKey, String sessionId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response;
        String serverUrl = "http://" + ipAddress + ":" + httpPort + "/app/pir-settings-encrypted/get";
        try {
            JSONObject sentData = new JSONObject();

            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            response = httpClient.execute(post);

            //parse the response here
            if (response != null) {

                // A wrong session key or a reply that cannot be decrypted throws here and reaches
                // the catch.
                String decryptedData = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                Log.d("cameraLabel", "response: " + decryptedData);
                // A non-empty decrypted text is broadcast under "get"; an empty one goes out under
                // "error".
                if (!decryptedData.equals("")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("get", decryptedData));
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("error", decryptedData));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, decryption included, is reported as "error" with an empty string.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pirParamsChange").putExtra("error", ""));
        } finally {
            // Each request uses its own client, and this shuts that client down whatever the
            // outcome.
            httpClient.getConnectionManager().shutdown();
        }

    }


}
