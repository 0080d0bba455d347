/*
 * Sends a reset-to-default request to a device over HTTP on the IntentService worker thread. It
 * reports the result as a local broadcast with action "ResetToDefaultService", a boolean "success"
 * extra and a string "param" extra. The master action posts an empty JSON body through the
 * AESNewCrypt session helper to "/app/resetdefault". The installer action posts plain JSON
 * carrying the installer code to "/app/installer/resetdefault". Callers go through the two static
 * start methods, which copy the needed extras from their own intent into a new one that targets
 * this service.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ResetToDefaultService extends IntentService {


    /**
     * onHandleIntent compares the incoming action against these two strings, and any other action
     * is ignored.
     */
    public static final String ACTION_RESET_TO_DEFAULT_MASTER = "master";
    public static final String ACTION_RESET_TO_DEFAULT_INSTALLER = "installer";


    public ResetToDefaultService() {
        super("ResetToDefaultService");

    }

    /**
     * Only httpUrl, sessionKey and sessionId are copied; an extra missing from the caller's intent
     * is copied as null and reaches the request unchanged.
     */
    public static void startActionResetToDefaultForMaster(Context context, Intent intent) {
        Intent intentForReset = new Intent(context, ResetToDefaultService.class);
        intentForReset.setAction(ACTION_RESET_TO_DEFAULT_MASTER);
        intentForReset.putExtra("httpUrl", intent.getStringExtra("httpUrl"));
        intentForReset.putExtra("sessionKey", intent.getStringExtra("sessionKey"));
        intentForReset.putExtra("sessionId", intent.getStringExtra("sessionId"));
        context.startService(intentForReset);
    }

    /**
     * Carries installerCode in place of the session values; the installer request does not use a
     * session key or id.
     */
    public static void startActionResetToDefaultForInstaller(Context context, Intent intent) {
        Intent intentForReset = new Intent(context, ResetToDefaultService.class);
        intentForReset.setAction(ACTION_RESET_TO_DEFAULT_INSTALLER);
        intentForReset.putExtra("httpUrl", intent.getStringExtra("httpUrl"));
        intentForReset.putExtra("installerCode", intent.getStringExtra("installerCode"));
        context.startService(intentForReset);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction().equals(ACTION_RESET_TO_DEFAULT_MASTER)) {
            final String url = intent.getStringExtra("httpUrl");
            final String sessionKey = intent.getStringExtra("sessionKey");
            final String sessionId = intent.getStringExtra("sessionId");
            final String urlForResetToDefault = url + "/app/resetdefault";
            // Both callbacks run synchronously inside this call on the worker thread and broadcast
            // the same action, so receivers tell the outcome apart only by the "success" extra.
            ResetToDefaultService(urlForResetToDefault, sessionKey, sessionId, new TAction<String>() {
                @Override
                public void execute(String param) {
                    LocalBroadcastManager.getInstance(ResetToDefaultService.this).sendBroadcast(new Intent("ResetToDefaultService").putExtra("success", true).putExtra("param", param));
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    LocalBroadcastManager.getInstance(ResetToDefaultService.this).sendBroadcast(new Intent("ResetToDefaultService").putExtra("success", false).putExtra("param", param));
                }
            });
        } else if (intent != null && intent.getAction().equals(ACTION_RESET_TO_DEFAULT_INSTALLER)) {
            final String url = intent.getStringExtra("httpUrl");
            final String installerCode = intent.getStringExtra("installerCode");
            handleActionInstallerSessionRequest(url, installerCode);
        }
    }

    private void handleActionInstallerSessionRequest(String url, String installerCode) {
        sendRequestForInstaller(url, installerCode,
                new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(ResetToDefaultService.this).sendBroadcast(new Intent("ResetToDefaultService").putExtra("success", true).putExtra("param", param));
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        LocalBroadcastManager.getInstance(ResetToDefaultService.this).sendBroadcast(new Intent("ResetToDefaultService").putExtra("success", false).putExtra("param", param));
                    }
                });
    }

    /**
     * The body is {"User":{"Name":"installer","Code":userCode}} sent as application/json. The
     * configured limit from ConstantsData is applied as a connection timeout only, which bounds
     * connection setup and not the wait for the reply.
     */
    public void sendRequestForInstaller(String serverUrl, String userCode, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        JSONObject userData = new JSONObject();
        try {
            userData.put("Name", "installer");
            userData.put("Code", userCode);
            sentData.put("User", userData);
            // The path is added to the parameter itself, so callers pass the base URL and not the
            // full endpoint.
            serverUrl = serverUrl + "/app/installer/resetdefault";
            HttpPost post = new HttpPost(serverUrl);
            StringEntity se = new StringEntity(sentData.toString());
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            final HttpResponse response = client.execute(post);

            String strResponse = "";
            if (response != null) {
                JSONObject result = new JSONObject();
                // Only the header at index 1 is kept, as a one-entry JSON object; for example, a
                // second header "Result-Code: 0" yields {"Result-Code":"0"}. good fires whatever
                // that header says. If the reply has fewer than two headers, the index exception
                // is caught below and goes to bad.
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                strResponse = result.toString();
                Log.d("cameraLabel", "response: " + strResponse);
                good.execute(strResponse);
                Log.d("response", "login attempt" + strResponse);
            } else {
                // bad receives the literal "bad" here, which differs from the exception message
                // passed on the catch path.
                strResponse = "bad";
                bad.execute(strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // JSON, I/O and index errors all land here; bad gets the exception message, which may
            // be null.
            bad.execute(e.getMessage());
        } finally {
            // Runs on every path, including after a callback throws, so the client's connections
            // are released each time.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A method, not a constructor, despite sharing the class name. It is synchronized on the
     * service instance and builds the POST entirely in AESNewCrypt from the empty body, URL,
     * session id and key. There is no else branch, so a null response fires neither callback and
     * no broadcast is sent.
     */
    public synchronized void ResetToDefaultService(String serverUrl, String sessionKey, String sessionId, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = new JSONObject();
        try {
                // This HttpPost is replaced at once by the one the helper returns.
                HttpPost post = new HttpPost();
                post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
                final HttpResponse response = client.execute(post);

                String strResponse = "";
                if (response != null) {
                    JSONObject result = new JSONObject();
                    result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                    strResponse = result.toString();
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
     * Requests a session by posting through AESCrypt with the fixed literal and reading the first
     * three response headers. Result-Code 0 decodes the body and calls good. Result-Code 1 retries
     * once against serverUrl without the session path. Any other code calls bad with an empty
     * string. A missing Result-Code makes getInt throw, which routes to bad through the catch
     * block.
     */
    private synchronized void requsetInstallerSession(String serverUrl, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        // Uses a fixed 5000 ms connection timeout, not the configured limit used by the other
        // requests.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = AESCrypt.setPostParamsWithModulePassNewEncryption(sentData, serverUrl + "/app/session/request", "paradox");
            HttpResponse response = client.execute(post);

            String strResponse = "";
            if (response != null) {
                JSONObject result = new JSONObject();
                // Fewer than three headers throws an index exception, which ends in bad with its
                // message.
                result.put(response.getAllHeaders()[0].getName().trim(), response.getAllHeaders()[0].getValue().trim());
                result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                result.put(response.getAllHeaders()[2].getName().trim(), response.getAllHeaders()[2].getValue().trim());

                // org.json getInt also converts a numeric string, so a header value of "0"
                // compares equal to 0.
                if (result.getInt("Result-Code") == 0) {
                    strResponse = AESCrypt.getStringResponseforHD78(response, "paradox");
                    good.execute(strResponse);
                }
                // Result-Code 1: retry once against the plain server URL
                else if (result.getInt("Result-Code") == 1) {
                    post = AESCrypt.setPostParamsWithModulePassNewEncryption(sentData, serverUrl, "paradox");
                    response = client.execute(post);
                    if (response != null) {
                        // The retry writes into the same result object, so header names repeated
                        // by the second reply overwrite the first reply's values.
                        result.put(response.getAllHeaders()[0].getName().trim(), response.getAllHeaders()[0].getValue().trim());
                        result.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());
                        result.put(response.getAllHeaders()[2].getName().trim(), response.getAllHeaders()[2].getValue().trim());

                        // If the retry's Result-Code is not 0, neither callback runs.
                        if (result.getInt("Result-Code") == 0) {
                            strResponse = AESCrypt.getStringResponseforHD78(response, "paradox");
                            good.execute(strResponse);
                        }
                    }
                } else {
                    strResponse = "";
                    bad.execute(strResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            // Shuts down the single client used by both the first attempt and the retry.
            client.getConnectionManager().shutdown();
        }
    }
}
