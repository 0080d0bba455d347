/*
 * Polls a camera every 15 seconds for how much installer access time is left and publishes it as
 * an "installerAccessTimeLeft" local broadcast. On each tick it resets the counters, reloads site
 * data from RuntimeStatusManager and creates a one-thread pool. It then submits a ServiceCallable
 * for the first camera that has a usable session key. The callable posts a session-encrypted
 * request, and on success parseTheCameraData broadcasts Installer.Access.TimeLeft. The scheduler
 * and pool are static so that shutDownService and the callbacks can stop them, and polling keeps
 * running after onHandleIntent returns.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetInstallerAccessTimeLeft extends IntentService {

    /**
     * Replaced on every start; onHandleIntent shuts down the previous one first so that two
     * pollers never run side by side.
     */
    public static ScheduledExecutorService scheduledExecutionOfGetInstaller;

    int numberOfCameras;
    SitesFromDbModel siteLoginOneSitePmhData;
    private static ExecutorService pool;

    /**
     * Both counters are reset on each tick. The started count rises when a camera task is
     * submitted, and the finished count rises when a reply cannot be parsed; the failure callback
     * compares the two.
     */
    private int threadsCountStarted;
    private int threadsCountFinished;

    /**
     * Reset to false each tick and read by the failure callback when it decides whether to stop
     * polling.
     */
    private boolean cameraDataReceived = false;


    public ServiceGetInstallerAccessTimeLeft() {
        super("ServiceGetInstallerAccessTimeLeft");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (scheduledExecutionOfGetInstaller != null) {
            scheduledExecutionOfGetInstaller.shutdownNow();
        }
        scheduledExecutionOfGetInstaller = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 and period 15 seconds at a fixed rate; the single scheduler thread runs
        // ticks one after another.
        scheduledExecutionOfGetInstaller.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                threadsCountStarted = 0;
                threadsCountFinished = 0;
                cameraDataReceived = false;

                siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
                // Read fresh each tick, so camera changes in RuntimeStatusManager take effect on
                // the next run. If this throws, ScheduledExecutorService suppresses all later runs
                // of the task.
                numberOfCameras = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().size();
                // A new pool is made per tick and shut down right after submission, so its thread
                // ends once the task completes.
                pool = Executors.newFixedThreadPool(1);
                setGetInstallerTimePool();

            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void setGetInstallerTimePool() {
        // Only the first camera with a valid session is queried
        for (int i = 0; i < numberOfCameras; i++) {
            CameraFromPMHModel cameraFromPMHModel = (CameraFromPMHModel) siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            // A null key or "-1" means the camera has no session and is skipped; if none
            // qualifies, nothing is submitted that tick.
            if (!(cameraFromPMHModel.getSessionKey() == null || cameraFromPMHModel.getSessionKey().equals("-1"))) {
                threadsCountStarted++;
                pool.submit(new ServiceCallable(cameraFromPMHModel, i));
                break;
            }
        }
        // shutdown lets the submitted task finish but refuses any further tasks on this pool.
        pool.shutdown();
    }

    /**
     * Expects {"Installer":{"Access":{"TimeLeft":n}}} and broadcasts n as an int extra. A missing
     * "Installer" key, or a deeper key missing which throws JSONException, counts the task as
     * finished instead.
     */
    private void parseTheCameraData(String param) {
        try {
            JSONObject jsonObjectFromInstallerAccess = new JSONObject(param);
            if (jsonObjectFromInstallerAccess.has("Installer")) {
                Intent intent = new Intent("installerAccessTimeLeft");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent.putExtra("installerAccessTimeLeft", jsonObjectFromInstallerAccess.getJSONObject("Installer").getJSONObject("Access").getInt("TimeLeft")));
            } else {
                incrementtThreads();
            }
        } catch (JSONException e) {
            incrementtThreads();
            e.printStackTrace();
        }
    }

    /**
     * Stops both executors only when both exist; shutdownNow also interrupts a request already in
     * progress.
     */
    public static void shutDownService() {
        if (scheduledExecutionOfGetInstaller != null && pool != null) {
            scheduledExecutionOfGetInstaller.shutdownNow();
            pool.shutdownNow();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses a 6000 ms connection timeout. Result-Code 0 decrypts the body with the session key and
     * calls good. Result-Code 3 records session-over in RuntimeStatusManager. Any other code, or a
     * missing header, calls neither callback. A non-numeric header throws NumberFormatException,
     * which reaches bad.
     */
    public void getInstallerAccessTimeLeft(String serverUrl, String sessionKey, String sessionId, final TAction<String> good, TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
        JSONObject sentData = new JSONObject();
        try {
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData, serverUrl, sessionId, sessionKey);
            final HttpResponse response = client.execute(post);

            String strResponse = "";
            if (response != null) {
                Header resultCodeHeader = response.getFirstHeader("Result-Code");
                if (resultCodeHeader != null && Integer.parseInt(resultCodeHeader.getValue().trim()) == 0) {
                    strResponse = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                    good.execute(strResponse);
                } else {
                    if (resultCodeHeader != null && Integer.parseInt(resultCodeHeader.getValue().trim()) == 3) {
                        // Only this tick's pool is shut down; the scheduler keeps firing every 15
                        // seconds.
                        pool.shutdown();
                        Log.d("installer", "sessionover");
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Synchronized because pool threads update the count that other threads read.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished++;
    }

    /**
     * Returns whatever the callback that ran stored, or null if neither ran; the submitting code
     * keeps no Future, so the value is not read.
     */
    class ServiceCallable implements Callable {


        CameraFromPMHModel cameraFromPMHModel;
        int cameraNumber;

        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel, int cameraNumber) {
            this.cameraFromPMHModel = cameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            // The one-element array lets the anonymous callbacks write a result that call() can
            // return, since captured locals must be effectively final.
            final String[] paramFromPingStatus = new String[1];
            getInstallerAccessTimeLeft("http://" + cameraFromPMHModel.getIpAddress() + ":" + cameraFromPMHModel.getHttpPort() + "/app/installer/access/get", cameraFromPMHModel.getSessionKey(), cameraFromPMHModel.getSessionID(), new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    parseTheCameraData(param);
                    // A second broadcast with the same action but no extra is sent after parsing,
                    // so receivers must handle an intent without the time value.
                    Intent intent = new Intent("installerAccessTimeLeft");
                    LocalBroadcastManager.getInstance(ServiceGetInstallerAccessTimeLeft.this).sendBroadcast(intent);
                    // Checked after every successful reply; once the keep-alive stop flag is set,
                    // both polling and the current pool stop.
                    if (RuntimeStatusManager.getInstance().isStopKeepAlive()) {
                        scheduledExecutionOfGetInstaller.shutdownNow();
                        pool.shutdownNow();
                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // With one task started and no parse failure in that tick, finished is 0
                    // against started 1, so a failed request leaves the scheduler running.
                    if (cameraDataReceived == false && threadsCountFinished >= threadsCountStarted) {
                        scheduledExecutionOfGetInstaller.shutdownNow();
                    }
                }

            });
            return paramFromPingStatus[0];
        }
    }

}
