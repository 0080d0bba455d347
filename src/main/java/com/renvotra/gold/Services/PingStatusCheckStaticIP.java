/*
 * Pings every static-IP camera of the current site in parallel and reports the first usable answer
 * through local broadcasts. setThreadPool starts one ServiceCallable per camera on a fixed pool;
 * each posts to the camera's /app/ping URL through sendPingStatus, which retries /app/pingstatus
 * on a 404, and passes the reply to a success or a failure callback. Those callbacks share the
 * finished and started counters, cameraDataReceived and resultCodeString, and update them while
 * locked on the service instance. An "ok" status broadcasts success; a user-code or password
 * failure alerts the user and stops the pool; if every worker finishes without data, a failure is
 * broadcast.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.StaticIpSiteModel;
import com.renvotra.gold.Models.StaticSpecificIp;
import com.renvotra.gold.R;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PingStatusCheckStaticIP extends IntentService {
    /**
     * Number of workers submitted; the callbacks compare it with threadsCountFinished to tell when
     * the last camera has answered.
     */
    private int threadsCountStarted;
    /**
     * Raised once per completed callback, under the service lock; reaching threadsCountStarted
     * with no data received triggers the failure broadcast.
     */
    private int threadsCountFinished;
    /**
     * Set by dataFromCameraReceived; once true, later responses no longer broadcast success,
     * failure or alerts.
     */
    private boolean cameraDataReceived = false;
    /**
     * Kept as a field so parseTheCameraData can call shutdownNow on it when a credential failure
     * arrives.
     */
    private ExecutorService pool;
    /**
     * Display text of the last parsed result code, shared by all workers, so a final failure alert
     * shows whatever the last parsed reply left here, or "" if none was parsed.
     */
    String resultCodeString = "";


    public PingStatusCheckStaticIP() {
        super("PingStatusCheckStaticIP");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent's extras are ignored; the camera list and server password come from
        // RuntimeStatusManager.
        setThreadPool();

    }

    private void setThreadPool() {
        StaticIpSiteModel staticIpSiteModel = RuntimeStatusManager.getInstance().getStaticIpSiteModel();
        // An empty camera list gives zero here, and newFixedThreadPool rejects a size of zero with
        // IllegalArgumentException.
        int numberOfCameras = staticIpSiteModel.getStaticSpecificIpArrayList().size();
        threadsCountStarted = numberOfCameras;


        // One thread per camera, so every ping runs at the same time instead of waiting on the
        // timeouts of the others.
        pool = Executors.newFixedThreadPool(numberOfCameras);

        for (int i = 0; i < numberOfCameras; i++) {
            // The loop index is the camera number passed to parseTheCameraData.
            pool.submit(new ServiceCallable(staticIpSiteModel.getStaticSpecificIpArrayList().get(i), staticIpSiteModel.getServerPassword(), i));
        }
        // shutdown accepts no new tasks but lets the submitted pings run; onHandleIntent returns
        // without waiting for them.
        pool.shutdown();
    }

    /**
     * Two reply formats are read: "ResultCode", whose display text may carry "text|status" (for
     * example "X|ok" splits into text "X" and status "ok"), and "Result-Code", where only a code
     * of 0 gives status "ok". If both keys are present, the second sets resultCodeString last.
     */
    private void parseTheCameraData(String strResponse, int cameraNumber) {
        String resultCodeStatus = "";
        try {
            JSONObject jsonObjectPingStatus = new JSONObject(strResponse);
            if (jsonObjectPingStatus.has("ResultCode")) {
                String resultCode = ResultCodes.returnDisplayResult(jsonObjectPingStatus.getInt("ResultCode"), this);
                resultCodeString = resultCode;
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    resultCodeString = parts[0];
                    resultCodeStatus = parts[1];
                }
            }
            if (jsonObjectPingStatus.has("Result-Code")) {
                String resultCode = ResultCodes.returnDisplayResult(jsonObjectPingStatus.getInt("Result-Code"), this);
                resultCodeString = resultCode;
                if (jsonObjectPingStatus.getInt("Result-Code") == 0){
                    resultCodeStatus = "ok";
                }
            }
            // Any other status, including the empty default, leaves cameraDataReceived false, so
            // the count-based failure check in the callbacks can still fire.
            if (resultCodeStatus.equals("ok")) {
                if (!cameraDataReceived) {
                    dataFromCameraReceived(resultCodeString);
                }

            } else if (!cameraDataReceived && resultCodeStatus.equals("fail_user_code")) {
                showAlertDialog(resultCodeString);
                dataFromCameraReceived(resultCodeString);
                // Interrupts the remaining workers; an HTTP call already running may still reach
                // the callbacks, where cameraDataReceived stops a second broadcast.
                pool.shutdownNow();


            } else if (!cameraDataReceived && resultCodeStatus.equals("pass_fail")) {
                showAlertDialog(resultCodeString);
                dataFromCameraReceived(resultCodeString);
                pool.shutdownNow();


            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; this camera then counts as finished without data.
            e.printStackTrace();
        }
    }

    /**
     * Receivers of "alertTheUser" get the text to show under "failString".
     */
    private void showAlertDialog(String failString) {
        Intent intent = new Intent("alertTheUser");
        intent.putExtra("failString", failString);
        LocalBroadcastManager.getInstance(PingStatusCheckStaticIP.this).sendBroadcast(intent);
    }

    /**
     * Chooses the request format from the URL: the /app/ping form is encrypted with the server
     * password, while the /app/pingstatus form sends the password inside a JSON body built with
     * setPostParams.
     */
    public void sendPingStatus(String urlString, String serverPassword, final TAction<String> good, final TAction<String> bad) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        HttpResponse response;
        JSONObject sentData = new JSONObject();
        try {
            HttpPost httpPost;
            if (!urlString.contains("/app/pingstatus")) {
                httpPost = AESCrypt.setPostParamsWithModulePassNewEncryption(sentData, urlString, serverPassword);
                response = httpClient.execute(httpPost);

            } else {
                sentData.put("ClientDateTime", "1349381451");
                sentData.put("DeveloperKey", "client");
                sentData.put("ServerPassword", serverPassword);
                httpPost = AESCrypt.setPostParams(sentData, urlString);
                response = httpClient.execute(httpPost);
            }
            //parse the response here
            if (response != null) {
                // For a 200 from /app/ping, the first response header's name and value and the
                // decrypted body under "params" are joined into one JSON string for the good
                // callback.
                if (!urlString.contains("/app/pingstatus") && response.getStatusLine().getStatusCode() == 200) {

                    JSONObject json = new JSONObject();
                    json.put(response.getAllHeaders()[0].getName().trim(), response.getAllHeaders()[0].getValue().trim());
                    String decryptedData = AESCrypt.getStringResponseforHD78(response, serverPassword);
                    json.put("params", new JSONObject(decryptedData));
                    String strResponse = json.toString();
                    good.execute(strResponse);

                } else if (!urlString.contains("/app/pingstatus") && response.getStatusLine().getStatusCode() == 404) {
                    /** it meant it try to contact HD77, lets check with it */
                    String serverUrlforHD77 = urlString.substring(0, urlString.length() - 4) + "pingstatus";
                    // The last four characters "ping" are replaced, so ".../app/ping" becomes
                    // ".../app/pingstatus"; that URL takes the plain branches, so the recursion
                    // goes only one level deep.
                    sendPingStatus(serverUrlforHD77, serverPassword, good, bad);

                } else if (urlString.contains("/app/pingstatus") && response.getStatusLine().getStatusCode() == 200) {

                    String strResponse = AESCrypt.getStringResponse(response);
                    good.execute(strResponse);

                } else {
                    // Any other status is passed to the bad callback as "HTTP status N".
                    bad.execute("HTTP status " + response.getStatusLine().getStatusCode());
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null; falling back to toString keeps the bad callback's contains
            // checks working on a non-null string.
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
           bad.execute(message);
            Log.d("strResponseStaticError", message);
        } finally {
            // Each call owns its client, so the recursive call opens and shuts down its own
            // connection manager.
            httpClient.getConnectionManager().shutdown();
        }


    }

    /**
     * Callers already hold the service lock, so this extra lock on the same instance is reentrant.
     */
    private synchronized void incrementThreads() {
        threadsCountFinished = threadsCountFinished + 1;
    }


    /**
     * Sent for "ok" replies and also for user-code and password failures, each with its own
     * display text.
     */
    private synchronized void dataFromCameraReceived(String resultCodeString) {
        cameraDataReceived = true;
        Intent intent = new Intent("pingStaticIpSuccesfullyReceived");
        intent.putExtra("resultCodeString", resultCodeString);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public String convertStreamToString(InputStream is) {
        // The "\\A" delimiter makes the whole stream one token; an empty stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Receivers of this broadcast get the failure text under "resultCodeString".
     */
    private void pingStatusForCamerasFailed(String resultCodeString) {
        Intent intent = new Intent("pingStatusForCamerasFailed");
        intent.putExtra("resultCodeString", resultCodeString);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * One task per camera; the result travels through the callbacks and call returns null.
     */
    class ServiceCallable implements Callable {
        StaticSpecificIp _staticSpecificIp;
        int cameraNumber;
        String serverPassword;

        public ServiceCallable(StaticSpecificIp staticSpecificIp, String serverPassword, int cameraNumber) {
            this.serverPassword = serverPassword;
            this._staticSpecificIp = staticSpecificIp;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            String ipAddress = _staticSpecificIp.getIP();
            String httpPort = _staticSpecificIp.getPort();

            sendPingStatus("http://" + ipAddress + ":" + httpPort + "/app/ping", serverPassword, new TAction<String>() {
                @Override
                public void execute(String param) {
                  // Locking on the service makes the counter check, parse and final check one step
                  // across all workers.
                  synchronized (PingStatusCheckStaticIP.this) {
                    // A reply arriving after the count is full is neither counted nor parsed.
                    if (threadsCountFinished < threadsCountStarted) {
                        incrementThreads();
                        parseTheCameraData(param, cameraNumber);
                    }
                    //if all threads have finished and no camera data was received, show an alert to the user

                    if (!cameraDataReceived && threadsCountFinished >= threadsCountStarted) {
                        // Fires when the last worker finishes with no camera data received.
                        showAlertDialog(resultCodeString);
                        pingStatusForCamerasFailed(resultCodeString);
                    }
                  }

                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                  synchronized (PingStatusCheckStaticIP.this) {

                    // The failure path counts every call, with no check against
                    // threadsCountStarted.
                    incrementThreads();

                    if (!cameraDataReceived && threadsCountFinished >= threadsCountStarted) {
                        // Decrypt errors in the message mean the server password did not match, so
                        // the password text is sent; any other failure broadcasts the
                        // connection-problem text while the alert shows resultCodeString.
                        if (param.contains("bad decrypt") || param.contains("pad block corrupted")) {
                            showAlertDialog(getString(R.string.system_settings_activity_password_is_not_correct));
                            pingStatusForCamerasFailed(getString(R.string.system_settings_activity_password_is_not_correct));
                        } else {
                            showAlertDialog(resultCodeString);
                            pingStatusForCamerasFailed(getString(R.string.settings_activity_connection_problem));
                        }
                    }
                  }


                }
            });
            return null;
        }
    }

}
