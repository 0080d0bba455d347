/*
 * Requests a camera session over HTTP for each camera of one site and stores the returned session
 * id and key on the shared camera models held by RuntimeStatusManager. onHandleIntent picks a mode
 * from the intent: one camera by index, the wifi camera list, or every site-login camera whose
 * session id is still "-1". Each mode submits one ServiceCallable per camera to a fixed thread
 * pool, and each task's callback counts finished tasks under the service's monitor. Once every
 * started task has reported, a callback either broadcasts a thumbnail result or starts the login
 * service. The counters and flags are instance fields shared by all tasks, so they must be set
 * before tasks are submitted.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSessionService extends IntentService {
    private ExecutorService pool;

    /**
     * Set only on the thumbnail route. It makes the success callback start the login service for
     * its camera and then clear itself, and it blocks the all-finished broadcast while set.
     */
    private boolean loginfromspecific;
    public final static String LAUNCH_SESSION_REQUEST_SPECIFIC_CAMERA = "launch_login_for_specific_camera";
    /**
     * Selects the wifi camera list when parsing results and the wifi login service as the
     * follow-up. It is cleared after a multi-camera wifi login is started.
     */
    private boolean wifi;
    public final static String CAMERA_NUMBER = "camera_number";
    /**
     * Makes the all-finished broadcast or login start happen at most once per service instance.
     */
    private boolean cameraDataRecieved;
    public final static String SITE_LOGIN_WINDOW = "SiteLoginWindow";
    public final static String SITE_THUMBNAILS = "ThumbnailWindow";
    public final static String ACTION_REQUEST_SESSION_FOR_WIFI = "action_request_session_for_wifi";
    public final static String EXTRA_CAMERAS = "extra_cameras";

    /**
     * Completion is reached when threadsCountFinished reaches threadsCountStarted. Success
     * callbacks, failure callbacks and a null HTTP response each add one, and the default mode
     * also pre-counts cameras that already have a session.
     */
    private int threadsCountFinished;
    private int threadsCountStarted;
    /**
     * Index into the site camera list. It keeps its previous value, initially 0, when the intent
     * carries no CAMERA_NUMBER.
     */
    int specificCameraNumber;

    public RequestSessionService() {
        super("RequestSessionService");
    }


    /**
     * IntentService queues this intent and handles it on its worker thread through onHandleIntent.
     */
    public static void startActionRequestSessionForWifi(Context context) {
        Intent intent = new Intent(context, RequestSessionService.class);
        intent.setAction(ACTION_REQUEST_SESSION_FOR_WIFI);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(LAUNCH_SESSION_REQUEST_SPECIFIC_CAMERA)) {
            if (intent.getExtras() != null && intent.hasExtra(CAMERA_NUMBER)) {
                specificCameraNumber = intent.getIntExtra(CAMERA_NUMBER, 0);
            }


            // Matches when the thumbnail extra holds its own key as the value, or when the
            // login-window extra does. If neither matches, no task is submitted.
            if (intent.getExtras() != null && intent.hasExtra(SITE_THUMBNAILS) && intent.getStringExtra(SITE_THUMBNAILS).equals(SITE_THUMBNAILS) ||
                    (intent.getExtras() != null && intent.hasExtra(SITE_LOGIN_WINDOW)) && intent.getStringExtra(SITE_LOGIN_WINDOW).equals(SITE_LOGIN_WINDOW)) {
                setThreadPoolForRequestSpecificCamera();

                // Only the thumbnail route sets loginfromspecific. The login-window route instead
                // reaches the threadsCountStarted == 1 branch of the success callback.
                if (intent.hasExtra(SITE_THUMBNAILS) && intent.getStringExtra(SITE_THUMBNAILS).equals(SITE_THUMBNAILS)) {
                    loginfromspecific = true;
                }

            }

        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_REQUEST_SESSION_FOR_WIFI)) {
            // Set before the pool is created so the callbacks see wifi mode from the first result.
            wifi = true;
            setPoolForWifi();
        } else {
            SitesFromDbModel s = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
            int numberOfCameras = s.getCameraFromPMHModelArrayList().size();
            // Cameras already holding a session count as finished up front. For example, with 4
            // cameras of which 1 has a session, started is 4 and finished is 1, so 3 tasks run and
            // the third report brings finished to 4.
            threadsCountStarted = numberOfCameras;
            for (int i = 0; i < numberOfCameras; i++) {
                if (!s.getCameraFromPMHModelArrayList().get(i).getSessionID().equals("-1")) {
                    threadsCountFinished++;
                }
            }
            // Pool size equals the camera count, and newFixedThreadPool turns a count of 0 into 4
            // threads.
            pool = newFixedThreadPool(numberOfCameras);
            for (int i = 0; i < numberOfCameras; i++) {
                if (s.getCameraFromPMHModelArrayList().get(i).getSessionID().equals("-1")) {
                    pool.submit(new ServiceCallable(s.getCameraFromPMHModelArrayList().get(i), i, s.getSiteServerPassword()));
                }
            }
            // shutdown lets the queued tasks run but accepts no new ones. onHandleIntent returns
            // without waiting for them.
            pool.shutdown();
        }
    }

    /**
     * Runs one task for specificCameraNumber and records that camera in RuntimeStatusManager as
     * the camera for first login.
     */
    private void setThreadPoolForRequestSpecificCamera() {

        SitesFromDbModel s = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        threadsCountStarted = 1;
        pool = Executors.newFixedThreadPool(1);
        pool.submit(new ServiceCallable(s.getCameraFromPMHModelArrayList().get(specificCameraNumber), specificCameraNumber, s.getSiteServerPassword()));
        RuntimeStatusManager.getInstance().setCameraForFirstLogin(s.getCameraFromPMHModelArrayList().get(specificCameraNumber));
        pool.shutdown();
    }

    /**
     * Submits one task per wifi camera. The index passed to each task is that camera's position in
     * the wifi list, which parseTheCameraDataForWifi uses to write the result back.
     */
    private void setPoolForWifi() {
        SitesFromDbModel s = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        pool = Executors.newFixedThreadPool(RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().size());
        threadsCountStarted = RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().size();
        for (int i = 0; i < RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().size(); i++) {
            pool.submit(new ServiceCallable(RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(i), i, s.getSiteServerPassword()));

        }
        pool.shutdown();

    }

    /**
     * Writes Session.Id and Session.Key into the camera at cameraNumber, then sorts the shared
     * list by MAC address and stores the model back. Indices resolved after this sort refer to the
     * sorted order. A reply without "Session" changes nothing, and malformed JSON is only printed.
     */
    private void parseTheCameraData(String param, int cameraNumber) {
        SitesFromDbModel sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("Session")) {
                sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber).setSessionID(jsonObject.getJSONObject("Session").getString("Id"));
                sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber).setNewSessionKey(jsonObject.getJSONObject("Session").getString("Key"));
                Log.d("login session", "result received for camera " + cameraNumber);
                Collections.sort(sitesFromDbModel.
                                getCameraFromPMHModelArrayList(),
                        new Comparator<CameraFromPMHModel>() {
                            @Override
                            public int compare(CameraFromPMHModel cameraFromPMHModel, CameraFromPMHModel t1) {
                                return cameraFromPMHModel.getCameraMacAddress().compareTo(t1.getCameraMacAddress());

                            }
                        });
                RuntimeStatusManager.getInstance().setSiteLoginOneSitePmhData(sitesFromDbModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same extraction as parseTheCameraData, but it targets the wifi camera list and does not
     * reorder it.
     */
    private void parseTheCameraDataForWifi(String param, int cameraNumber) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("Session")) {
                RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(cameraNumber).setSessionID(jsonObject.getJSONObject("Session").getString("Id"));
                RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi().get(cameraNumber).setNewSessionKey(jsonObject.getJSONObject("Session").getString("Key"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One session request per camera. The callbacks run synchronously inside sessionRequest on the
     * pool thread.
     */
    class ServiceCallable implements Callable {
        CameraFromPMHModel cameraFromPMHModel;
        String serverPassword;
        int cameraNumber;

        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel, int cameraNumber, String serverPassword) {
            this.cameraFromPMHModel = cameraFromPMHModel;
            this.serverPassword = serverPassword;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            // A one-element array lets the anonymous callbacks hand a value back to call(), since
            // captured locals must be effectively final.
            final String[] paramFromPingStatus = new String[1];

            String cameraIp, cameraPort, password;
            // An empty IP falls back to the wifi IP, and a port of "0" falls back to the wifi
            // port.
            if (cameraFromPMHModel.getIpAddress().equals("")) {
                cameraIp = cameraFromPMHModel.getWifiIpAddress();

            } else {
                cameraIp = cameraFromPMHModel.getIpAddress();
            }
            if (cameraFromPMHModel.getHttpPort().equals("0")) {
                cameraPort = cameraFromPMHModel.getWifiHttpPort();
            } else {
                cameraPort = cameraFromPMHModel.getHttpPort();
            }
            password = serverPassword;

            sessionRequest("http://" + cameraIp + ":" + cameraPort + "/app/session/request", password, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // Locks on the service instance. incrementtThreads is synchronized on the same
                    // monitor, so the nested call re-enters the lock.
                    synchronized (RequestSessionService.this) {
                    // Ignores success reports that arrive after every expected task has already
                    // been counted.
                    if (threadsCountFinished < threadsCountStarted) {
                        incrementtThreads();

                        if (wifi) {
                            parseTheCameraDataForWifi(param, cameraNumber);
                            // The multi-camera wifi login starts once, when all tasks are done.
                            // With a single camera it starts on every success instead.
                            if (!loginfromspecific && threadsCountStarted > 1 && !cameraDataRecieved && threadsCountFinished >= threadsCountStarted) {
                                SIteLoginExecuteLoginService.startActionLoginRequestForWifi(getApplicationContext());
                                wifi = false;
                                cameraDataRecieved = true;

                            } else if (threadsCountStarted == 1) {
                                SIteLoginExecuteLoginService.startActionLoginRequestForWifi(getApplicationContext());


                            }
                        } else {
                            parseTheCameraData(param, cameraNumber);
                            // Broadcasts the thumbnail result once, after the last of several
                            // cameras reports, unless the thumbnail route is active.
                            if (!loginfromspecific && threadsCountStarted > 1 && !cameraDataRecieved && threadsCountFinished >= threadsCountStarted) {
                                Intent intent = new Intent("SessionRequestForThumbnail");
                                intent.putExtra("success", true);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                cameraDataRecieved = true;
                            }

                            // Stops any running login service instance, then starts it for this
                            // camera. The SITE_THUMBNAILS value is passed under the
                            // SITE_LOGIN_WINDOW key.
                            if (loginfromspecific) {
                                Intent launchcameraLoginSession = new Intent(RequestSessionService.this, SIteLoginExecuteLoginService.class);
                                launchcameraLoginSession.setAction(LAUNCH_SESSION_REQUEST_SPECIFIC_CAMERA);
                                launchcameraLoginSession.putExtra(CAMERA_NUMBER, cameraNumber);
                                launchcameraLoginSession.putExtra(SITE_LOGIN_WINDOW, SITE_THUMBNAILS);
                                stopService(launchcameraLoginSession);
                                startService(launchcameraLoginSession);
                                loginfromspecific = false;
                            } else if (!loginfromspecific && threadsCountStarted == 1) {
                                Intent launchcameraLoginSession = new Intent(RequestSessionService.this, SIteLoginExecuteLoginService.class);
                                launchcameraLoginSession.setAction(LAUNCH_SESSION_REQUEST_SPECIFIC_CAMERA);
                                launchcameraLoginSession.putExtra(CAMERA_NUMBER, cameraNumber);
                                launchcameraLoginSession.putExtra(SITE_LOGIN_WINDOW, "LoginWindow");
                                stopService(launchcameraLoginSession);
                                startService(launchcameraLoginSession);
                            } else {
                                // The per-camera success broadcast carries the camera index. In
                                // multi-camera mode it fires for every camera, including the one
                                // that completes the set.
                                Intent intent = new Intent("SessionRequestBroadcast");
                                intent.putExtra("cameraNumberForLogin", cameraNumber);
                                intent.putExtra("success", true);

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                            }
                        }
                    }

                    }
                }
            }, new TAction<String>() {
                // Failure path. Unlike the success path, it counts without the guard, broadcasts a
                // per-camera failure, may fire the all-finished thumbnail broadcast, and in wifi
                // mode also broadcasts wifiConfigurationChanged with success false.
                @Override
                public void execute(final String param) {
                    paramFromPingStatus[0] = param;
                    synchronized (RequestSessionService.this) {
                    incrementtThreads();
                    Intent intent = new Intent("SessionRequestBroadcast");
                    intent.putExtra("cameraNumberForLogin", cameraNumber);
                    intent.putExtra("success", false);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                    if (!loginfromspecific && threadsCountStarted > 1 && !cameraDataRecieved && threadsCountFinished >= threadsCountStarted) {
                        Intent intentThumbnail = new Intent("SessionRequestForThumbnail");
                        intentThumbnail.putExtra("success", true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentThumbnail);
                        cameraDataRecieved = true;
                    }

                    if (wifi) {
                        Intent intentWifi = new Intent("wifiConfigurationChanged");
                        intentWifi.putExtra("success", false);
                        LocalBroadcastManager.getInstance(RequestSessionService.this).sendBroadcast(intentWifi);

                    }
                    }

                }
            });
            // Holds the last callback argument, or null when no callback ran.
            return paramFromPingStatus[0];
        }
    }


    /**
     * Posts an encrypted empty JSON body with 5-second connect and read timeouts. The response's
     * Result-Code header then decides the outcome: 0 decrypts the body with the password and calls
     * good, 1 retries once with a fixed fallback password, and any other value calls bad with "".
     * Exceptions call bad with their message.
     */
    public void sessionRequest(String cameraUrl, String password, TAction<String> good, TAction<String> bad) {

        HttpClient httpClientForReading = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClientForReading.getParams(), 5000);
        HttpConnectionParams.setSoTimeout(httpClientForReading.getParams(), 5000);
        HttpPost myPostForReading;
        JSONObject params = new JSONObject();
        try {
            myPostForReading = AESCrypt.setPostParamsWithModulePassNewEncryption(params, cameraUrl, password);
            HttpResponse responseFromServer = httpClientForReading.execute(myPostForReading);
            if (responseFromServer != null) {

                JSONObject jsonObject = new JSONObject();

                // Only the first three headers are copied, by name. If "Result-Code" is not among
                // them, getInt throws a JSONException and the catch block calls bad.
                jsonObject.put(responseFromServer.getAllHeaders()[0].getName().trim(), responseFromServer.getAllHeaders()[0].getValue().trim());
                jsonObject.put(responseFromServer.getAllHeaders()[1].getName().trim(), responseFromServer.getAllHeaders()[1].getValue().trim());
                jsonObject.put(responseFromServer.getAllHeaders()[2].getName().trim(), responseFromServer.getAllHeaders()[2].getValue().trim());

                if (jsonObject.getInt("Result-Code") == 0) {
                    String responseData = AESCrypt.getStringResponseforHD78(responseFromServer, password);
                    good.execute(responseData);
                } else if (jsonObject.getInt("Result-Code") == 1) { // retry with "paradox" as the module password
                    // The retry reuses the same client and the same empty params.
                    myPostForReading = AESCrypt.setPostParamsWithModulePassNewEncryption(params, cameraUrl, "paradox");

                    responseFromServer = httpClientForReading.execute(myPostForReading);

                    if (responseFromServer != null) {
                        // put overwrites the earlier keys, so getInt below reads the retry's
                        // Result-Code. If the retry response is null, neither callback runs.
                        jsonObject.put(responseFromServer.getAllHeaders()[0].getName().trim(), responseFromServer.getAllHeaders()[0].getValue().trim());
                        jsonObject.put(responseFromServer.getAllHeaders()[1].getName().trim(), responseFromServer.getAllHeaders()[1].getValue().trim());
                        jsonObject.put(responseFromServer.getAllHeaders()[2].getName().trim(), responseFromServer.getAllHeaders()[2].getValue().trim());
                        if (jsonObject.getInt("Result-Code") == 0) {

                            String responseData = AESCrypt.getStringResponseforHD78(responseFromServer, "paradox");
                            good.execute(responseData);
                        } else {
                            bad.execute("");
                        }

                    }
                } else {
                    bad.execute("");
                }
            } else {
                // A null response counts as a finished task without invoking either callback.
                incrementtThreads();
            }



        } catch (Exception e) {
            e.printStackTrace();
            bad.execute(e.getMessage());

        } finally {
            // Runs on every path, so each call releases the connections of its own client.
            httpClientForReading.getConnectionManager().shutdown();

        }
    }


    /**
     * Threads: nThreads, or 4 when it is 0. The queue is unbounded, so rejection happens only
     * after shutdown, where DiscardOldestPolicy silently drops the task.
     */
    public static ExecutorService newFixedThreadPool(int nThreads) {
        int poolSize = nThreads;
        if (nThreads == 0) {
            poolSize = 4;
        }

        return new ThreadPoolExecutor(poolSize, poolSize,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Synchronized on the service instance, the same monitor the callbacks lock, so counts from
     * concurrent pool threads are not lost.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished++;


    }


}
