/*
 * Pings every camera of the site held in RuntimeStatusManager in parallel and turns each reply
 * into a local broadcast on the pingStatusSiteLoginStatus action. onHandleIntent submits one
 * ServiceCallable per camera to a fixed pool. Each callable posts to the camera's /app/ping
 * endpoint through pingStatus, which falls back to /app/pingstatus on a 404, and passes good
 * replies to parseTheCameraData and then parseTheAreas. The counters and flags are shared by all
 * pool threads and are changed through synchronized methods or inside a block synchronized on the
 * service, so replies are parsed one at a time. When the site has an IP150 or PCS module, the
 * module connection service is also restarted.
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
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteLoginPingStatusService extends IntentService {
    /**
     * Kept in a field so the failure callback inside ServiceCallable can queue a retry on the same
     * pool.
     */
    private ExecutorService pool;
    /**
     * Set to the camera count before any task starts, and compared with threadsCountFinished to
     * tell when every camera has reported.
     */
    private int threadsCountStarted;
    /**
     * Counts callbacks, not cameras: each parsed success and each failure adds one, so a camera
     * that fails and then succeeds on retry can add two.
     */
    private int threadsCountFinished;

    public SiteLoginPingStatusService() {
        // IntentService uses this name for its worker thread.
        super("ServiceSiteLogin");
    }

    /*This flag is used to stop all other responses from PingStatus after receiving the first one or an issue occurrence */
    private boolean cameraDataRecieved = false;
    /**
     * Set once a reply has been parsed down to area states; after that the success callback stops
     * sending the ArmStatus 4 broadcast.
     */
    private boolean succesfullPingToFirstCamera = false;
    /**
     * Built with the looper of the thread that creates the service, so the restart posted below
     * runs there and not on the IntentService worker.
     */
    private Handler handler=new Handler();
    /**
     * Runs on the IntentService worker thread and blocks there until the first round of pings has
     * ended.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        int numberOfCameras = 0;
        final   SitesFromDbModel sitesFromDbModel;
        // Any failure while reading the site, such as a null site or a null camera list, ends the
        // intent before a pool is created.
        try {
            sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
            numberOfCameras = sitesFromDbModel.getCameraFromPMHModelArrayList().size();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Fixed before any submit, so callbacks that run early still compare against the full
        // count.
        threadsCountStarted = numberOfCameras;
        // One thread per camera, so all pings run at once; an empty list still gives four threads
        // but submits nothing.
        pool = newFixedThreadPool(numberOfCameras);
        ArrayList<Future> futuresOfPingStatusResult = new ArrayList<Future>();
        for (int i = 0; i < numberOfCameras; i++) {
            // Every camera starts on the newer /app/ping endpoint; pingStatus or the failure
            // callback moves it to /app/pingstatus.
            Future fh = pool.submit(new ServiceCallable(sitesFromDbModel.getCameraFromPMHModelArrayList().get(i), i, sitesFromDbModel.getSiteServerPassword(), "/app/ping"));
            futuresOfPingStatusResult.add(fh);
        }
        if(sitesFromDbModel.getIp150()!=null || sitesFromDbModel.getPcs()!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The connection service is stopped and started again with actionConnect,
                    // while the camera pings run.
                    Intent myIntent=new Intent(getApplicationContext(), ConnectOrDisconnectToIp150OrPcs.class);
                    myIntent.setAction("actionConnect");

                    // restart the connection service
                    stopService(myIntent);
                    startService(myIntent);
                }
            });



        }
        // Waits for each first-round task; retries queued by the failure callback are not in this
        // list and are not waited for.
        for (Future f : futuresOfPingStatusResult) {
            try {
                f.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // shutdown still lets queued retries run, but tasks submitted after this are dropped
        // silently by the discard policy.
        pool.shutdown();
    }



    /**
     * Takes the raw reply text and the camera's current index in the shared list. Legacy replies
     * carry ResultCode and AreaStatus; newer ones carry Result-Code, which is the first response
     * header, and params.Areas. Only an ok status together with an area array reaches
     * parseTheAreas. It is called only from the block synchronized on the service, so the sort
     * below never runs during another parse.
     */
    private void parseTheCameraData(String param, int cameraNumber) {
        String resultCodeStatus = "";
        final SitesFromDbModel sitesFromDbModel=RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        try {
            JSONObject jsonObjectFromPingStatus = new JSONObject(param);
            if (jsonObjectFromPingStatus.has("ResultCode")) {
                /* This part is processing the result and gets the status code out of the string.
                 * The result string is in the format of errorcode|status */
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromPingStatus.getInt("ResultCode"));
                // Without a pipe in the mapped text the status stays empty and this reply is never
                // parsed for areas; a mapped value such as X|ok gives the status ok.
                if (resultCode.contains("|")) {
                    String[] parts = resultCode.split("\\|");
                    String errorCode = parts[0];
                    resultCodeStatus = parts[1];
                }
            }
            // The key is present only when pingStatus copied a first header named Result-Code, so
            // it marks the camera as HD78 whatever the code's value is.
            if (jsonObjectFromPingStatus.has("Result-Code")) {
                CameraFromPMHModel camera = sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber);
                sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber).setHD78Type(true);
                // Orders the cameras by MAC address; the sorted list is written back to
                // RuntimeStatusManager below.
                Collections.sort(sitesFromDbModel.getCameraFromPMHModelArrayList(), new Comparator<CameraFromPMHModel>() {
                    @Override
                    public int compare(CameraFromPMHModel returnObj1, CameraFromPMHModel returnObj2) {
                        return returnObj1.getCameraMacAddress().compareTo(returnObj2.getCameraMacAddress());
                    }
                });
                // The sort moves the cameras, so this camera's number is taken again.
                cameraNumber = sitesFromDbModel.getCameraFromPMHModelArrayList().indexOf(camera);

                RuntimeStatusManager.getInstance().setSiteLoginOneSitePmhData(sitesFromDbModel);
                String location1 = (sitesFromDbModel == null)?"null":"ok";
                Log.d("location1",location1);
                // For the HD78 reply, only a Result-Code of 0 counts as ok.
                if (jsonObjectFromPingStatus.getInt("Result-Code") == 0) {
                    resultCodeStatus = "ok";
                }
            }
            if ((jsonObjectFromPingStatus.has("AreaStatus") && resultCodeStatus.equals("ok")) || (jsonObjectFromPingStatus.has("params") && jsonObjectFromPingStatus.getJSONObject("params").has("Areas") && resultCodeStatus.equals("ok"))) {

                // AreaStatus is used when both area keys are present.
                JSONArray jsonArrayAreaStatus = jsonObjectFromPingStatus.has("AreaStatus") ? jsonObjectFromPingStatus.getJSONArray("AreaStatus") : jsonObjectFromPingStatus.getJSONObject("params").getJSONArray("Areas");
                if(jsonObjectFromPingStatus.has("params") && jsonObjectFromPingStatus.getJSONObject("params").has("Module")){
                    // The serial is stored on the camera at its index after the sort.
                    sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber).setSerialCameraNumber(jsonObjectFromPingStatus.getJSONObject("params").getJSONObject("Module").getString("SerialNumber"));
                    Log.d("serial for camera","number: "+cameraNumber);
                }

                parseTheAreas(jsonArrayAreaStatus,cameraNumber,sitesFromDbModel.getCameraFromPMHModelArrayList().get(cameraNumber).isHD78Type());
                // Marks a successful parse so the success callback skips its failure broadcast.
                succesfullPingToFirstCamera();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Folds all areas of one camera into one broadcast. Any area in alarm gives ArmStatus 2,
     * otherwise any alarm in memory gives 1, otherwise 0. Legacy areas use flat InAlarm and
     * MemAlarm flags, while HD78 areas use a Status object. Example: areas Full, Stay, and Disarm
     * with MemAlarm true give ArmedCount 2, disArmedCount 1 and ArmStatus 1.
     */
    private void parseTheAreas(JSONArray jsonArrayAreaStatus, int cameraNumber,boolean cameraIsHD78) {
        boolean  inAlarm = false;
        boolean  memAlarm  =false;
        int ArmedCount = 0;
        int disArmedCount = 0;
        for (int i = 0; i < jsonArrayAreaStatus.length(); i++) {
            try {
                if (jsonArrayAreaStatus.getJSONObject(i).has("InAlarm") && jsonArrayAreaStatus.getJSONObject(i).getBoolean("InAlarm")) {
                    inAlarm = true;
                }
                if (jsonArrayAreaStatus.getJSONObject(i).has("MemAlarm") && jsonArrayAreaStatus.getJSONObject(i).getBoolean("MemAlarm")) {
                    memAlarm = true;
                }
                if (jsonArrayAreaStatus.getJSONObject(i).has("ArmingLevelDesc")) {
                    // Full, Instant and Stay count as armed; any description other than these and
                    // Disarm is counted in neither total.
                    if (jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Full") || jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Instant") || jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Stay")) {
                        ArmedCount++;
                    } else if (jsonArrayAreaStatus.getJSONObject(i).getString("ArmingLevelDesc").equals("Disarm")) {
                        disArmedCount++;
                    }

                }
                if (jsonArrayAreaStatus.getJSONObject(i).has("Status")) {


                    // getBoolean throws when the key is missing, and the catch below then skips
                    // the rest of this area while keeping what earlier checks found.
                    if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InAlarm")) {

                        inAlarm = true;
                    }

                    if (jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                        memAlarm = true;
                    }


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Receivers tell cameras apart by cameraNumber, which is the index after the MAC sort.
        Intent intent = new Intent("pingStatusSiteLoginStatus");
        intent.putExtra("ArmedCount", ArmedCount);
        intent.putExtra("disArmedCount", disArmedCount);
        if (inAlarm) {
            intent.putExtra("ArmStatus", 2);
        } else if (memAlarm) {
            intent.putExtra("ArmStatus", 1);
        } else
            intent.putExtra("ArmStatus", 0);

        intent.putExtra("cameraNumber",cameraNumber);
        intent.putExtra("HD78",cameraIsHD78);

        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sends one request on the calling thread and reports through Good or Bad before returning, so
     * callers can read the result as soon as the call ends.
     */
    public void pingStatus(String url, final String serverPassword, final TAction<String> Good, final TAction<String> Bad) {
        HttpClient httpclient = new DefaultHttpClient();
        // Only the connect timeout is set here, taken from ConstantsData.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), ConstantsData.getInstance().getTimeOutLimit());
        JSONObject params = new JSONObject();
        try {

            HttpResponse resp = null;
            // The newer endpoint gets an empty JSON body sealed with the module password; the
            // legacy endpoint gets the password inside the body and uses the older AESCrypt setup.
            if (!url.contains("/app/pingstatus")) {
                HttpPost httppost =  AESCrypt.setPostParamsWithModulePassNewEncryption(params,url,serverPassword);
                resp = httpclient.execute(httppost);

            } else {
                params.put("ClientDateTime", "1349381451");
                params.put("DeveloperKey", "client");
                params.put("ServerPassword", serverPassword);
                HttpPost httppost = AESCrypt.setPostParams(params, url);
                resp = httpclient.execute(httppost);
            }

            if (resp != null) {
                // Rebuilds the newer reply as JSON: the first response header becomes a key and
                // the decrypted body goes under params, which is the shape parseTheCameraData
                // reads.
                if (!url.contains("/app/pingstatus") && resp.getStatusLine().getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(resp.getAllHeaders()[0].getName().trim(), resp.getAllHeaders()[0].getValue().trim());
                    String stringResponse = AESCrypt.getStringResponseforHD78(resp,serverPassword);
                    jsonObject.put("params", new JSONObject(stringResponse));
                    String strResponse = jsonObject.toString();
                    Good.execute(strResponse);
                } else if (!url.contains("/app/pingstatus") && resp.getStatusLine().getStatusCode() == 404) {//fall back to the pingstatus url
                    String serverUrlforHD77 = url.substring(0, url.length() - 4) + "pingstatus";
                    pingStatus(serverUrlforHD77, serverPassword, Good, Bad);
                } else if (url.contains("/app/pingstatus") && resp.getStatusLine().getStatusCode() == 200) {
                    String strResponse = AESCrypt.getStringResponse(resp);
                    Good.execute(strResponse);
                } else {
                    // Any other status, including a 404 from the legacy endpoint, reaches Bad as
                    // text such as status 500.
                    Bad.execute("status " + resp.getStatusLine().getStatusCode());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Network, crypto and JSON failures all reach Bad with the exception message, which
            // can be null.
            Bad.execute(e.getMessage());
        } finally {
            // Each call frees its own client, and that includes the inner call made for the
            // fallback.
            httpclient.getConnectionManager().shutdown();
        }
    }
/*This method will ping to the ip150 to make sure that it is running*/
    public void pingToIP150(String moduleIP, String ipport, TAction<String> Good, TAction<String> Bad) {
        Socket socket = new Socket();
        SocketAddress sockaddr;
        boolean success=false;
        try {
            // Only IOException is caught, so a port that is not a number throws out of this method
            // before either callback runs.
            sockaddr = new InetSocketAddress(moduleIP, Integer.parseInt(ipport));
            // Waits up to 2000 ms for the TCP handshake; reaching the port is the whole test, and
            // nothing is sent.
            socket.connect(sockaddr, 2000);
            if(socket!=null && socket.isConnected()){
                success=true;
                socket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if(success){
            Good.execute("good");
        }
        else{
            Bad.execute("bad");
        }

    }

    /*Always reports success for the PCS module*/

    public void pingToPsc(String XoraddrrString, TAction<String> Good, TAction<String> Bad) {
        Good.execute("override_pcs_ping");

    }

    public static ExecutorService newFixedThreadPool(final int nThreads) {
        // Core and maximum size are equal, so the pool size is fixed, and 0 becomes 4 so the
        // executor can be built. The queue is unbounded, so the discard policy acts only after
        // shutdown, when it drops new tasks without throwing.
        final int maxThreads = nThreads == 0 ? 4 : nThreads;
        return new ThreadPoolExecutor(maxThreads, maxThreads, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    /**
     * Pings one camera on one endpoint; at reply time the camera object, not the stored index, is
     * used to find the camera's place in the list.
     */
    class ServiceCallable implements Callable {
        CameraFromPMHModel CameraFromPMHModel;
        String serverPassword;
        String url;
        int cameraNumber;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel, int cameraNumber, String serverPassword, String url) {
            this.CameraFromPMHModel = CameraFromPMHModel;
            this.serverPassword = serverPassword;
            this.cameraNumber = cameraNumber;
            this.url = url;
        }

        public String call() {
            // A one-slot array lets the anonymous callbacks hand their text back; pingStatus calls
            // them before returning, so the slot is filled by the time call reads it.
            final String[] paramFromPingStatus = new String[1];
            String camIP = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String serverPassword = this.serverPassword;
            // The %40 sequence is removed from the stored IP before it goes into the URL.
            pingStatus("http://" + camIP.replace("%40", "") + ":" + httpPort + url, serverPassword, new TAction<String>() {
                @Override
                public void execute(final String param) {
                    paramFromPingStatus[0] = param;
                    synchronized (SiteLoginPingStatusService.this) {
                    // A reply is parsed only while the stop flag is clear and fewer callbacks than
                    // cameras have been counted; the first reply that finds the count full sets
                    // cameraDataRecieved instead, and that silences all later replies.
                    if (!cameraDataRecieved && threadsCountFinished < threadsCountStarted) {
                        incrementtThreads();
                        // Another camera's reply may have sorted the list since this call was queued.
                        parseTheCameraData(param, RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().indexOf(CameraFromPMHModel));
                    } else if (!cameraDataRecieved && threadsCountFinished == threadsCountStarted)
                        dataFromCameraRecieved();

                    // When a parse stopped short of the areas, for example on a status that is not
                    // ok, the camera is reported with ArmStatus 4.
                    if (!succesfullPingToFirstCamera && !cameraDataRecieved && threadsCountFinished <= threadsCountStarted) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 4);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);

                    }
                    }
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    // A failed call is queued again on the legacy /app/pingstatus endpoint before
                    // it is counted, and the original index goes with it.
                    pool.submit(new ServiceCallable(CameraFromPMHModel, cameraNumber, serverPassword, "/app/pingstatus"));
                    incrementtThreads();
                    // The failure is broadcast as ArmStatus 4 only once the count has reached the
                    // camera count and the stop flag is still clear.
                    if (!cameraDataRecieved && threadsCountFinished >= threadsCountStarted) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 4);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);
                    }
                }
            });
            return paramFromPingStatus[0];
        }


    }
    
    /**
     * Synchronized so that increments from several pool threads are not lost.
     */
    private synchronized void incrementtThreads() {

        this.threadsCountFinished = this.threadsCountFinished + 1;

    }

    /**
     * After this flag is set, the success callback ignores every later reply.
     */
    private synchronized void dataFromCameraRecieved() {
        this.cameraDataRecieved = true;
    }
    private synchronized void succesfullPingToFirstCamera() {
        this.succesfullPingToFirstCamera = true;
    }

    /**
     * Checks one IP150 or PCS module and reports on the same broadcast action: ArmStatus 3 when
     * the module answers and 6 when it does not, with both area counts at zero.
     */
    class startPingToModule implements Callable {
        int cameraNumber;
        String url;
        IPModuleModel IPModuleModel;

        public startPingToModule(IPModuleModel IPModuleModel) {

            this.IPModuleModel = IPModuleModel;

        }

        public String call() {
            final String[] paramFromPingStatus = new String[1];

            String moduleIP = this.IPModuleModel.getIp();
            String ipPort = this.IPModuleModel.getSwPort();
            String xoradddr = this.IPModuleModel.getXoradrr();
            // A false value means a direct TCP check to the IP150 software port; true takes the
            // PCS path, whose check always reports success.
            if(IPModuleModel.isNeedToWorkWithTurn()==false){
                //means it is an IP150 module
                pingToIP150(moduleIP, ipPort, new TAction<String>() {
                    @Override

                    public void execute(String param) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 3);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);

                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 6);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);

                    }
                });
            }
            else{
                //means it is a PCS module
                pingToPsc(xoradddr, new TAction<String>() {
                    @Override

                    public void execute(String param) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 3);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);

                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        Intent intent = new Intent("pingStatusSiteLoginStatus");
                        intent.putExtra("ArmedCount", 0);
                        intent.putExtra("disArmedCount", 0);
                        intent.putExtra("ArmStatus", 6);
                        LocalBroadcastManager.getInstance(SiteLoginPingStatusService.this).sendBroadcast(intent);

                    }
                });
            }
            // Nothing writes the slot, so call returns null and the result travels only by
            // broadcast.
            return paramFromPingStatus[0];
        }


    }
}
