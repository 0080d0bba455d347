/*
 * Polls a camera's "/rod/status/get" endpoint every five seconds and rebroadcasts the remaining
 * time it reports as local broadcasts. An "init" intent replaces any running scheduler with a new
 * one, and each tick creates a one-thread pool and calls setGetRODPool. setGetRODPool builds the
 * URL from the site's camera list, stops everything once RuntimeStatusManager's front flag is
 * false, and otherwise submits a ServiceCallable. ServiceCallable sends an encrypted POST through
 * getRODTimeLeft and routes the reply to parseTheCameraData or to the failure callback. Both paths
 * send a "RODTimeLeftBroadCast" intent.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRODTimeLeftForHD78 extends IntentService {
    /**
     * Static so a later "init" intent, or a callback on the pool thread, can shut down the
     * scheduler an earlier intent created.
     */
    public static ScheduledExecutorService scheduledExecutionOfGetROD;
    /**
     * Replaced on every tick, because setGetRODPool shuts down the previous pool at its end.
     */
    private ExecutorService pool;
    private boolean cameraDataReceived = false;
    /**
     * Reset to zero each tick and raised through incrementtThreads when a reply lacks "Status" or
     * fails to parse.
     */
    private int threadsCountFinished;
    private int threadsCountStarted;
    /**
     * Written by startRODTimeLeft on the caller's thread and by onHandleIntent; a non-"init"
     * intent only changes which camera the running scheduler polls on its next tick.
     */
    static int cameraNumberForROD;
    int numberOfCameras;
    String urlFromCamera;
    SitesFromDbModel siteLoginOneSitePmhData;

    public GetRODTimeLeftForHD78() {
        super("GetRODTimeLeftForHD78");
    }

    /**
     * isVOD picks action "init", which starts polling, or "nothing", which only updates the camera
     * index.
     */
    public static void startRODTimeLeft(Context context, int cameraNumber, boolean isVOD) {
        Intent intent = new Intent(context, GetRODTimeLeftForHD78.class);

        if (isVOD) {
            intent.setAction("init");
        } else {
            intent.setAction("nothing");
        }
        intent.putExtra("cameraNumber", cameraNumber);
        context.startService(intent);
        cameraNumberForROD = cameraNumber;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.getAction().equals("init"))
        {
            cameraNumberForROD = intent.getIntExtra("cameraNumber",0);
            siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
            // Poll the camera's ROD status every 5 seconds
            if (scheduledExecutionOfGetROD != null) {
                // Stopping the old scheduler first keeps a single polling loop; otherwise each
                // "init" would add another five-second loop.
                scheduledExecutionOfGetROD.shutdownNow();
            }
            scheduledExecutionOfGetROD = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 and period 5 s at a fixed rate, so requests start at 0, 5, 10 s and
            // so on.
            scheduledExecutionOfGetROD.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    threadsCountStarted = 0;
                    threadsCountFinished = 0;
                    cameraDataReceived = false;
                    pool = Executors.newFixedThreadPool(1);
                    setGetRODPool(cameraNumberForROD);
                }
            }, 0, 5, TimeUnit.SECONDS);
        }
        else
        {
            cameraNumberForROD = intent.getIntExtra("cameraNumber",0);
        }


    }

        private void setGetRODPool(int cameraNumberForROD) {
            Log.d("init","rod setgetpool camera number " + cameraNumberForROD);
            urlFromCamera = "http://" + siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getIpAddress() + ":" + siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getHttpPort() + "/rod/status/get";
            // When the front flag is false, both executors stop and the current VOD is set to 0;
            // the condition below is then false, so nothing is submitted.
            if(!RuntimeStatusManager.getInstance().isIsinfrontvod()) {
                pool.shutdownNow();
                scheduledExecutionOfGetROD.shutdownNow();
                RuntimeStatusManager.getInstance().setIsCurrentVOD(0);
            }

            // Only polls when the camera has a session ID that is neither null nor "-1".
            if(RuntimeStatusManager.getInstance().isIsinfrontvod() && siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getSessionID() != null && !siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getSessionID().equals("-1")) {

                pool.submit(new ServiceCallable());
            }

            // shutdown lets an already submitted callable finish while refusing further work.
            pool.shutdown();
        }

    /**
     * Returns whichever value a callback last stored, or null if neither ran.
     */
    class ServiceCallable  implements Callable {
        @Override
        public String call()
        {
        final String[] paramFromPingStatus = new String[1];
            getRODTimeLeft(urlFromCamera, siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getSessionKey(), siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(cameraNumberForROD).getSessionID(), new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    parseTheCameraData(param);
                    // A set stop-keep-alive flag ends polling after a successful reply.
                    if(RuntimeStatusManager.getInstance().isStopKeepAlive())
                    {
                        scheduledExecutionOfGetROD.shutdownNow();
                        pool.shutdownNow();
                    }
                }
                }, new TAction<String>() {
                @Override
                public void execute(String param)
                {
                    paramFromPingStatus[0] = param;
                    // Result code 4 reaches here, telling listeners with
                    // "insufficientUserRights"=true and stopping the scheduler.
                    if("insufficientUserRights".equals(param)) {
                        Intent intent = new Intent("RODTimeLeftBroadCast");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent.putExtra("insufficientUserRights",true));
                        scheduledExecutionOfGetROD.shutdownNow();

                    }
                    else if (!cameraDataReceived && threadsCountFinished >= threadsCountStarted) {
                        return;
                    }
                }
            });

            return paramFromPingStatus[0];
        }
    }

    /**
     * A reply of {"Status":{"TimeLeft":120}} broadcasts RODTimeLeft=120 with success=true; a
     * missing "Status", or JSON that doesn't parse, only raises the finished count.
     */
    private void parseTheCameraData(String cameraDataResponse) {
        Intent intent = new Intent("RODTimeLeftBroadCast");

        try {
            JSONObject jo = new JSONObject(cameraDataResponse);

            if(jo.has("Status"))
            {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent.putExtra("RODTimeLeft",jo.getJSONObject("Status").getInt("TimeLeft")).putExtra("success",true));
            }
            else
            {
                incrementtThreads();
            }
        } catch (JSONException e) {
            incrementtThreads();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Posts an empty JSON body, encrypted with the session ID and key, with a 6000 ms connect
     * timeout. Code 0 is read from the second response header and codes 3 and 4 from the first.
     * Any exception, including too few headers, goes to finished with its message.
     */
    public void getRODTimeLeft(final String url, final String sessionKey, final String sessionID, final TAction<String> good, final TAction<String> finished)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 6000);

        JSONObject innerData = new JSONObject();

        try {
            HttpPost httppost = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(innerData,url,sessionID,sessionKey);
            HttpResponse response = httpClient.execute(httppost);

            if (response != null) {


                // A second header "Result-Code: 0" means success: the body is decrypted with the
                // session key and handed to good.
                if (response.getAllHeaders()[1].getName().equals("Result-Code") && Integer.parseInt(response.getAllHeaders()[1].getValue().trim()) == 0) {
                    String proStrDna = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                    good.execute(proStrDna);
                }
                else if(response.getAllHeaders()[0].getName().equals("Result-Code") && Integer.parseInt(response.getAllHeaders()[0].getValue().trim()) == 3) {
                    // Code 3 stops the pool without calling either callback.
                    pool.shutdown();
                }
                else if(response.getAllHeaders()[0].getName().equals("Result-Code") && Integer.parseInt(response.getAllHeaders()[0].getValue().trim()) == 4) {
                    finished.execute("insufficientUserRights");
                    pool.shutdown();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
            finished.execute(e.getMessage());
        }
        finally {
            // Runs on every path, so each request releases its connection manager.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Synchronized so increments from different threads are not lost.
     */
    private synchronized void incrementtThreads()
    {
        threadsCountFinished++;

    }

}
