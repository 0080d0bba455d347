/*
 * Polls every camera that holds a live session key on a repeating schedule, posting a status
 * request to each one over HTTP and turning the JSON replies into local broadcasts and shared
 * state in RuntimeStatusManager. onHandleIntent replaces any earlier scheduler. On each tick it
 * counts the cameras with a key, builds a fresh thread pool of that size and submits one
 * ServiceCallable per such camera. Each callable calls getStatus. Its success callback parses
 * installer and area data, and its failure callback marks that camera's key as "-1". A tick
 * counter and the started/finished counts, guarded by the service's monitor, let the last reply of
 * a tick decide whether to broadcast ArmStatus 4 or end all sessions. An invalid-session result or
 * the stop-keep-alive flag shuts down both the scheduler and the pool.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.InputStream;
import java.util.Scanner;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onHandleIntent returns right after scheduling, but polling goes on because the scheduled
 * executor runs the ticks on its own thread.
 */
public class ServiceGetStatusGlobal extends IntentService
{

    Handler handler = new Handler();

    /**
     * Reset at the start of each tick and set once any reply in that tick carries AreaStatus with
     * an "ok" result. While it stays false, the tick's last successful reply broadcasts ArmStatus
     * 4.
     */
    private boolean cameraDataRecieved = false;

    /**
     * Static, so a later onHandleIntent call can find and shut down the schedule started earlier
     * before it creates a new one.
     */
    public static ScheduledExecutorService scheduledExecutionOfGetStatus;

    /**
     * Snapshot of the site taken at each tick; the cameraNumber given to each callable is an index
     * into this site's full camera list.
     */
    SitesFromDbModel siteLoginOneSitePmhData;

    /**
     * Set to the number of callables submitted in the current tick; compared with
     * threadsCountFinished to find the tick's last reply.
     */
    private int threadsCountStarted;

    /**
     * Raised only by callbacks whose captured tick equals currentTick, so late replies from an
     * earlier tick never count toward the current one.
     */
    private int threadsCountFinished;

    int currentCamerasThatHaveSessionKey;
    int numberOfCameras;
    int numberOfCamerasThatHaveSessionKey;

    /**
     * Replaced on every tick, so the shutdownNow calls in the callbacks act on whichever pool was
     * created most recently.
     */
    private ExecutorService pool;

    /**
     * Incremented at the start of each run; each ServiceCallable copies it when constructed and
     * compares it in its callbacks to tell stale replies apart.
     */
    private int currentTick;

    public ServiceGetStatusGlobal()
    {
        super("ServiceGetStatusGlobal");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Stopping the previous schedule keeps a single polling loop running even when the service
        // is started again.
        if (scheduledExecutionOfGetStatus != null)
        {
            scheduledExecutionOfGetStatus.shutdownNow();
        }
        scheduledExecutionOfGetStatus = Executors.newSingleThreadScheduledExecutor();
        // First run is immediate, then repeats every getGetStatusRefreshTime seconds. A fixed-rate
        // task never overlaps itself, but each run only submits work and returns, so requests from
        // two ticks can be in flight together.
        scheduledExecutionOfGetStatus.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // Reset under the service's lock because callbacks from the previous tick's pool
                // may be reading these counts at the same time.
                synchronized (ServiceGetStatusGlobal.this)
                {
                    currentTick++;
                    threadsCountStarted = 0;
                    threadsCountFinished = 0;
                }

                cameraDataRecieved = false;

                siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();

                setNumberOfCamsWithSession();

                // Matches the number of submitted callables, because setGetStatusCallsPool uses
                // the same key test: not null and not "-1".
                threadsCountStarted = numberOfCamerasThatHaveSessionKey;

                // newFixedThreadPool rejects a size of zero, hence the floor of 1. With three
                // keyed cameras there are three threads, so all requests run in parallel; with
                // none, nothing is submitted and the pool is shut down at once.
                pool = Executors.newFixedThreadPool(Math.max(1, numberOfCamerasThatHaveSessionKey));

                setGetStatusCallsPool();

            }
        }, 0, ConstantsData.getInstance().getGetStatusRefreshTime(), TimeUnit.SECONDS);

    }

    /**
     * Submits a callable for each camera that passes the key test, passing its index in the full
     * list. For cameras [key, "-1", key], indices 0 and 2 are submitted. shutdown then lets those
     * tasks finish but refuses new ones.
     */
    private void setGetStatusCallsPool()
    {
        for (int i = 0; i < numberOfCameras; i++)
        {
            CameraFromPMHModel cameraFromPMHModel = (CameraFromPMHModel) siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);

            if (cameraFromPMHModel.getSessionKey() != null && !cameraFromPMHModel.getSessionKey().equals("-1"))
            {
                pool.submit(new ServiceCallable(cameraFromPMHModel, i));
            }
        }

        pool.shutdown();
    }

    /**
     * Counts the cameras with a usable key into numberOfCamerasThatHaveSessionKey, which sizes the
     * pool and the started count, and publishes that count to RuntimeStatusManager.
     */
    private void setNumberOfCamsWithSession()
    {
        numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();

        numberOfCamerasThatHaveSessionKey = 0;

        currentCamerasThatHaveSessionKey = 0;

        for (int i = 0; i < numberOfCameras; i++)
        {
            CameraFromPMHModel cameraFromPMHModel = (CameraFromPMHModel) siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            if (cameraFromPMHModel.getSessionKey() != null && !cameraFromPMHModel.getSessionKey().equals("-1")) //  session key of -1 represents no connection
            {
                numberOfCamerasThatHaveSessionKey++;
            }
        }

        RuntimeStatusManager.getInstance().setCurrentCamerasWithSessionKey(numberOfCamerasThatHaveSessionKey);
    }

    /**
     * Called only by the failure path after a tick's last reply. It recounts into
     * currentCamerasThatHaveSessionKey after failures have set keys to "-1", without touching the
     * counts used for sizing.
     */
    private void verifyNumberOfCamsWithSession()
    {
        numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();

        currentCamerasThatHaveSessionKey = 0;

        for (int i = 0; i < numberOfCameras; i++)
        {
            CameraFromPMHModel cameraFromPMHModel = (CameraFromPMHModel) siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i);
            if (cameraFromPMHModel.getSessionKey() != null && !cameraFromPMHModel.getSessionKey().equals("-1")) //  session key of -1 represents no connection
            {
                currentCamerasThatHaveSessionKey++;
            }
        }
    }

    /**
     * The mapped ResultCodes string is split at "|" and its second part taken as the status. If
     * there is no ResultCode or no "|", the status stays empty and none of the branches below run.
     * Any JSONException, such as a missing RODTimeLeft, ends the parse and is only printed.
     */
    private void parseTheCameraData(String param, int cameraNumber)
    {
        String resultCodeStatus = "";

        try
        {
            JSONObject jsonObjectFromPingStatus = new JSONObject(param);

            if (jsonObjectFromPingStatus.has("ResultCode"))
            {
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromPingStatus.getInt("ResultCode"));

                if (resultCode.contains("|"))
                {
                    resultCodeStatus = resultCode.split("\\|")[1];
                }
            }

            if (jsonObjectFromPingStatus.has("Server") && resultCodeStatus.equals("ok"))
            {
                // Writes the installer contact details into the site data held by
                // RuntimeStatusManager, not into the tick's snapshot field.
                RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setInstallerEmail(jsonObjectFromPingStatus.getJSONObject("Server").getString("InstallerEmailAddress"));
                RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setInstallerName(jsonObjectFromPingStatus.getJSONObject("Server").getString("InstallerName"));
                RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().setInstallerPhone(jsonObjectFromPingStatus.getJSONObject("Server").getString("InstallerPhoneNumber"));
            }

            if (jsonObjectFromPingStatus.has("AreaStatus") && resultCodeStatus.equals("ok"))
            {
                // The remaining-time broadcast goes out before the areas are parsed, so it is sent
                // even if area parsing later throws.
                LocalBroadcastManager.getInstance(getApplicationContext()).
                        sendBroadcast(new Intent("RODTimeLeftBroadCastFromGlobalGetStatus")
                                .putExtra("RODTimeLeft", jsonObjectFromPingStatus.getInt("RODTimeLeft"))
                                .putExtra("success", true)
                                .putExtra("globalGetStatusCall", true)
                                .putExtra("cameraNumber", cameraNumber));

                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                    }
                });

                JSONArray jsonArrayAreaStatus = jsonObjectFromPingStatus.getJSONArray("AreaStatus");

                // Order matters: the server-status broadcast, then the area-control summary, and
                // only then the flag under the lock that stops this tick's last reply from
                // broadcasting ArmStatus 4.
                parseTheAreas(jsonArrayAreaStatus);
                parseTheAreasForAreaControlSake(jsonArrayAreaStatus);
                dataFromCameraRecieved();

            }

            else if (resultCodeStatus.equals("invalidSession"))
            {
                // An invalid session stops the current pool, interrupting its running requests,
                // and cancels all future ticks before sessions are announced as over.
                pool.shutdownNow();
                scheduledExecutionOfGetStatus.shutdownNow();

                Intent intent = new Intent("AllSessionsAreOver");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                RuntimeStatusManager.getInstance().
                        setSessionOver(true);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds one model per area element, leaving fields absent from the JSON at the model's
     * defaults. An element whose read throws is left out of the list, yet AreasTotalNumber still
     * uses the full array length. Areas with OpenZones 2, 0 and 1 give a total of 3.
     */
    private void parseTheAreasForAreaControlSake(JSONArray jsonArrayAreaStatus)
    {
        AreaControlSummary areaControlSummary = new AreaControlSummary();
        int OpenZonesTotal = 0;


        for (int i = 0; i < jsonArrayAreaStatus.length(); i++)
        {
            AreaControlModel areaControlModel = new AreaControlModel();

            try
            {
                if (jsonArrayAreaStatus.getJSONObject(i).has("AreaId"))
                {
                    int areaId = jsonArrayAreaStatus.getJSONObject(i).getInt("AreaId");


                    areaControlModel.setAreaId(areaId);

                }


                if (jsonArrayAreaStatus.getJSONObject(i).has("AreaLabel"))
                {
                    String areaLabel = jsonArrayAreaStatus.getJSONObject(i).getString("AreaLabel");

                    areaControlModel.setAreaName(areaLabel);
                }

                if (jsonArrayAreaStatus.getJSONObject(i).has("OpenZones"))
                {
                    int openZonesInArea = jsonArrayAreaStatus.getJSONObject(i).getInt("OpenZones");

                    areaControlModel.setOpenZonesCount(openZonesInArea);

                    OpenZonesTotal += openZonesInArea ;


                }

                if (jsonArrayAreaStatus.getJSONObject(i).has("ArmingLevelID"))
                {
                    int ArmingLevelDesc = jsonArrayAreaStatus.getJSONObject(i).getInt("ArmingLevelID");

                    areaControlModel.setAreaState(ArmingLevelDesc);

                }

                areaControlSummary.getAreaControlModelArrayList().add(areaControlModel);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        areaControlSummary.setAreasTotalNumber(jsonArrayAreaStatus.length());

        areaControlSummary.setOpenZonesTotal(OpenZonesTotal);

        RuntimeStatusManager.getInstance().setAreaControlSummary(areaControlSummary);

        Intent intent = new Intent("getStatusAreaControlBroadCast");
        LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this).sendBroadcast(intent);
    }

    /**
     * Chooses ArmStatus by priority: any InAlarm gives 2, else an armed site area gives 3, else
     * any MemAlarm gives 1, else 0. ArmedCount counts every Full or Stay area, but armed needs the
     * area's AreaId to equal the site's. For [Full id 5, Disarm id 6] with site area 5 and no
     * alarms, the result is ArmedCount 1, disArmedCount 1 and ArmStatus 3. Areas with any other
     * description count in neither total.
     */
    private void parseTheAreas(JSONArray jsonArrayAreaStatus)
    {
        boolean inAlarm = false;
        boolean memAlarm = false;
        boolean armed = false;

        int ArmedCount = 0;
        int disArmedCount = 0 ;
        
        for (int i=0 ; i<jsonArrayAreaStatus.length() ; i++)
        {
            try
            {
                if (jsonArrayAreaStatus.getJSONObject(i).has("InAlarm"))
                {
                    if (jsonArrayAreaStatus.getJSONObject(i).getBoolean("InAlarm"))
                    {
                        inAlarm = true;
                    }
                }

                if (jsonArrayAreaStatus.getJSONObject(i).has("MemAlarm"))
                {
                    if (jsonArrayAreaStatus.getJSONObject(i).getBoolean("MemAlarm"))
                    {
                        memAlarm = true;
                    }
                }

                if (jsonArrayAreaStatus.getJSONObject(i).has("ArmingLevelDesc"))
                {
                    if (jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Full") || jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Stay"))
                    {
                        ArmedCount++;

                        // A Full or Stay area without AreaId has already been counted as armed;
                        // getInt then throws, and the rest of that element is skipped.
                        if (RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getAreaId() == jsonArrayAreaStatus.getJSONObject(i).getInt("AreaId"))
                        {
                            armed =true;
                        }


                    }
                    else if (jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Disarm"))
                    {
                        disArmedCount++;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


        }


        Intent intent = new Intent("getServerStatus");

        intent.putExtra("ArmedCount", ArmedCount);
        intent.putExtra("disArmedCount", disArmedCount);

        int ArmStatus;

        if (inAlarm)
        {
            ArmStatus = 2;

            intent.putExtra("ArmStatus", ArmStatus);
            Log.d("inAlarmstatus", "inAlarm");
        }
        else if (armed)
        {
            ArmStatus = 3;
            intent.putExtra("ArmStatus", ArmStatus);
        }
        else if (memAlarm)
        {
            ArmStatus = 1;
            intent.putExtra("ArmStatus", ArmStatus);
        }
        else
        {
            ArmStatus = 0;
            intent.putExtra("ArmStatus", ArmStatus);
        }

        // The same status is broadcast and stored, so listeners and later readers of
        // RuntimeStatusManager agree.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        RuntimeStatusManager.getInstance().setAreaControlStatus(ArmStatus);

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs synchronously on the caller's thread. A non-null response has its body decoded by
     * AESCrypt and passed to good. Any exception goes to bad with its message, including one
     * thrown from inside good. A null response calls neither.
     */
    public void getStatus(String serverUrl, String sessionKey, TAction<String> good, TAction<String> bad)
    {
        HttpClient httpClient = new DefaultHttpClient();

        // Only the connection timeout of 9000 ms is set; the time spent waiting for a reply is not
        // limited here.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 9000);

        JSONObject jsonObjectFromPingStatus = new JSONObject();
        try
        {
            jsonObjectFromPingStatus.put("ClientDateTime", "1349381451");
            jsonObjectFromPingStatus.put("SessionKey", sessionKey);

            jsonObjectFromPingStatus.put("StatusType", 0);

            HttpPost httpPost = null;

            httpPost = AESCrypt.setPostParams(jsonObjectFromPingStatus, serverUrl);

            HttpResponse response = null;
            response = httpClient.execute(httpPost);


            if (response != null)
            {
                String strResponse = AESCrypt.getStringResponse(response);

                good.execute(strResponse);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.d("HTTPsss", "Error on getStatus " + e.getMessage());

            bad.execute(e.getMessage());
            

            return;
        }
        finally
        {
            // Runs on both paths, including after the return in the catch block, so every
            // request's connections are released.
            httpClient.getConnectionManager().shutdown();
        }
    }


    private String convertStreamToString(InputStream is)
    {
        // The "\\A" delimiter makes Scanner return the whole stream as a single token; an empty
        // stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Created during a tick's run, so tick captures that run's currentTick value. call blocks
     * until getStatus has returned and one callback has run on the pool thread, then returns the
     * reply body or error message.
     */
    class ServiceCallable implements Callable
    {
        CameraFromPMHModel cameraFromPMHModel;

        int cameraNumber;

        int tick = currentTick;

        public ServiceCallable(CameraFromPMHModel cameraFromPMHModel, int cameraNumber)
        {
            this.cameraFromPMHModel = cameraFromPMHModel;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call()
        {
            final String[] paramFromPingStatus = new String[1];

            String ipAddress = this.cameraFromPMHModel.getIpAddress();
            String httpPort = this.cameraFromPMHModel.getHttpPort();
            final String sessionKey = this.cameraFromPMHModel.getSessionKey();

            // The URL is built from the camera's own IP address and HTTP port, so each camera is
            // polled directly.
            getStatus("http://" + ipAddress + ":" + httpPort + "/app/getstatus", sessionKey, new TAction<String>()
            {
                @Override
                public void execute(String param)
                {
                    paramFromPingStatus[0] = param;

                    parseTheCameraData(param, cameraNumber);

                    boolean lastOfTick;
                    synchronized (ServiceGetStatusGlobal.this)
                    {
                        if (tick == currentTick)
                        {
                            incrementtThreads();
                        }
                        // This is the last reply of the tick only when the tick still matches and
                        // every started request has finished. For two cameras that both answer
                        // "ok" without AreaStatus, the second reply makes finished 2 equal started
                        // 2 while the flag is false, so ArmStatus 4 is sent.
                        lastOfTick = tick == currentTick && threadsCountFinished == threadsCountStarted && !cameraDataRecieved;
                    }

                    if (lastOfTick)
                    {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 4);

                        LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this).sendBroadcast(intent);
                    }

                    // The stop flag is checked after every successful reply, so polling stops
                    // within one reply of the flag being set.
                    if (RuntimeStatusManager.getInstance().isStopKeepAlive())
                    {
                        scheduledExecutionOfGetStatus.shutdownNow();
                        pool.shutdownNow();

                        Intent intent = new Intent("AllSessionsAreOver");
                        LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this.getApplicationContext()).sendBroadcast(intent);

                        RuntimeStatusManager.getInstance().
                                setSessionOver(true);
                    }
                }
            }, new TAction<String>()
            {
                @Override
                public void execute(String param)
                {
                    // Setting the key to "-1" in the shared site data makes the next tick skip
                    // this camera and leaves it out of both counts.
                    paramFromPingStatus[0] = param;

                    ((CameraFromPMHModel) RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber)).setSessionKey("-1");

                    boolean lastOfTick;
                    synchronized (ServiceGetStatusGlobal.this)
                    {
                        if (tick == currentTick)
                        {
                            incrementtThreads();
                        }
                        // Unlike the success path, this check ignores cameraDataRecieved, so a
                        // failing last reply always moves on to the recount below.
                        lastOfTick = tick == currentTick && threadsCountFinished == threadsCountStarted;
                    }

                    if (lastOfTick)
                    {
                        verifyNumberOfCamsWithSession();

                        // With two cameras where one fails, one keyed camera is left and the else
                        // branch sends VODsessionIsOver; if both keys are now "-1", the count is 0
                        // and sessions end here.
                        if (currentCamerasThatHaveSessionKey == 0 ) // no valid session key left - send the undefined state
                        {
                            Intent intent = new Intent("pingStatusSiteLoginStatus");
                            intent.putExtra("ArmedCount", 0);
                            intent.putExtra("disArmedCount", 0);
                            intent.putExtra("ArmStatus", 4);

                            LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this).sendBroadcast(intent);

                            //  stop keep alive
                            scheduledExecutionOfGetStatus.shutdownNow();

                            Intent intent4 = new Intent("AllSessionsAreOver");
                            LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this.getApplicationContext()).sendBroadcast(intent4);

                            RuntimeStatusManager.getInstance().
                                    setSessionOver(true);
                        }

                        else
                        {
                            Intent intentSessionIsOver = new Intent("VODsessionIsOver");
                            LocalBroadcastManager.getInstance(ServiceGetStatusGlobal.this.getApplicationContext()).sendBroadcast(intentSessionIsOver);
                        }
                    }

                }
            });

            return paramFromPingStatus[0];
        }

    }

    /**
     * Synchronized on the service itself, the same monitor as the blocks in run and the callbacks.
     * Java monitors are reentrant, so calling it from inside those blocks does not deadlock.
     */
    private synchronized void incrementtThreads()
    {
        threadsCountFinished++;
    }

    /**
     * Set under the same monitor that the last-of-tick check reads, so a reply finishing at the
     * same moment sees the flag.
     */
    private synchronized void dataFromCameraRecieved()
    {
        cameraDataRecieved = true;
    }

}
