/*
 * Fetches the recordings list from every camera of the current site in parallel and merges the
 * entries into the shared list held by RuntimeStatusManager. onHandleIntent clears that list and
 * submits one ServiceCallable per camera to a pool. Each task POSTs an encrypted request with
 * getMediaFiles and hands the reply to a success or failure callback. The callbacks parse items
 * through parseTheCameraData and parseTheMediaFiles and count finished cameras in
 * threadsCountFinished. The callback that brings that count up to threadsCountStarted sends the
 * local "mediaFilesRecievedBroadCast" broadcast and resets both counters, all under the service
 * instance's monitor.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on the service's worker thread, and each camera request
 * then runs on a thread of the pool created there.
 */
public class ServiceGetMediaFiles extends IntentService {
    private ExecutorService pool;

    private boolean cameraDataRecieved = false;


    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of cameras expected in the current round, set in onHandleIntent and reset to 0 by
     * whichever callback finishes the round.
     */
    private int threadsCountStarted;

    /**
     * Cameras whose callback has run in this round, success or failure; it is changed only while
     * the service's monitor is held.
     */
    private int threadsCountFinished;


    public ServiceGetMediaFiles() {
        super("ServiceGetMediaFiles");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The camera list in this model drives both the task count and the area lookup in
        // parseTheMediaFiles, so it must not change while requests are in flight.
        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();

        // cleaning the array before starting to recieved the data of the media files
        RuntimeStatusManager.getInstance().setMediaFilesDetailsModelArrayList(new ArrayList<MediaFileModel>());


        //create tasks for each camera
        int numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();

        threadsCountStarted = numberOfCameras;
        // One thread per camera, so every request runs at once and none waits in the queue.
        pool = Executors.newFixedThreadPool(numberOfCameras);

        for (int i = 0; i < numberOfCameras; i++) {

            // save the array index position to the model so we can recreate the list of the media from the cameras in the correct order
            siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i).setIndexInArray(i);


            pool.submit(new ServiceCallable(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i)));

        }



        // shutdown lets the submitted requests run to completion but accepts no new tasks, and
        // onHandleIntent returns without waiting for them; completion is signalled only by the
        // broadcast.
        pool.shutdown();


    }

    /**
     * Parses one camera's reply and appends its items to the shared list when the status resolves
     * to "ok". A JSONException is only logged, and the calling callback still counts the camera as
     * finished afterwards.
     */
    private void parseTheCameraData(String param, int cameraNumber, String cameraZoneLabel, int cameraZoneNumber) {
        JSONObject jsonObjectFromGetEvents;

        String resultCodeStatus = "";
        try {
            jsonObjectFromGetEvents = new JSONObject(param);

            //PMH results
            if (jsonObjectFromGetEvents.has("ResultCode")) {
                // ResultCodes maps the numeric code to a string, and the part after the first "|"
                // is taken as the status; a string with no "|" leaves the status empty, so no
                // items are read.
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetEvents.getInt("ResultCode"));
                if (resultCode.contains("|")) {
                    resultCodeStatus = resultCode.split("\\|")[1];
                }

            }

            // getMediaFiles copies the second response header into the wrapper object under its
            // own name, so this key is present when that header is named Result-Code.
            if (jsonObjectFromGetEvents.has("Result-Code") && jsonObjectFromGetEvents.getInt("Result-Code") == 0)
                resultCodeStatus = "ok";

            // Both branches can run for the same reply if it has "Items" as well as "params", and
            // each one appends a batch.
            if (jsonObjectFromGetEvents.has("Items") && resultCodeStatus.equals("ok")) {


                JSONArray jsonArrayEvents = jsonObjectFromGetEvents.getJSONArray("Items");
                parseTheMediaFiles(jsonArrayEvents, cameraNumber, cameraZoneLabel, cameraZoneNumber);
                mediaFilesFromCameraRecieved();
            }

            //Verisys results
            if (jsonObjectFromGetEvents.has("params") && resultCodeStatus.equals("ok")) {
                //get the recordings array from the params object
                JSONArray jsonArrayEvents = jsonObjectFromGetEvents.getJSONObject("params").getJSONArray("Recordings");
                // Here the array comes from the decrypted body that getMediaFiles stored under
                // "params".
                parseTheMediaFiles(jsonArrayEvents, cameraNumber, cameraZoneLabel, cameraZoneNumber);
                mediaFilesFromCameraRecieved();
            }


        } catch (JSONException e) {
            // Any malformed field aborts the whole reply, including items that have not been
            // appended yet.
            e.printStackTrace();
            Log.d("media catch", "printed e" + e);
        }
    }

    /**
     * Scratch list for one batch: replaced on each parseTheMediaFiles call and read only under the
     * same lock.
     */
    ArrayList<MediaFileModel> mediaFilesDetailsModelArrayList;

    /**
     * Synchronized on the service, so batches from different cameras are appended one at a time,
     * in the order their replies arrive rather than in camera order. Where a reply carries both
     * spellings of a field, the key checked later wins: Time over ItemDate, GUID over ItemID, Name
     * over ItemName, Owner over ItemOwner, Type over ItemType and DeleteForbidden over ReadOnly.
     */
    private synchronized void parseTheMediaFiles(JSONArray jsonArrayEvents, int cameraNumber, String cameraZoneLabel, int cameraZoneNumber) {
        mediaFilesDetailsModelArrayList = new ArrayList<>();


        for (int i = 0; i < jsonArrayEvents.length(); i++) {
            MediaFileModel mediaFilesDetailsModel = new MediaFileModel();
            try {
                mediaFilesDetailsModel.setCameraNumber(cameraNumber);
                // cameraNumber is the index stored by onHandleIntent, so it points back at the
                // same camera in the list. The item number below adds the JSON position i to the
                // shared list's size, so a skipped type-3 item still uses up a number: with 5
                // entries already stored, the item at i = 2 gets 7.
                mediaFilesDetailsModel.setAreaId(RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(cameraNumber).getAreaID());

                //item number across all cameras, starting from zero
                mediaFilesDetailsModel.setItemNumberInTheList(RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.size() + i);

                mediaFilesDetailsModel.setZoneLabel(cameraZoneLabel);
                mediaFilesDetailsModel.setZoneNumber(cameraZoneNumber);
                if (jsonArrayEvents.getJSONObject(i).has("Downloadable")) {

                    mediaFilesDetailsModel.setDownloadable(jsonArrayEvents.getJSONObject(i).getBoolean("Downloadable"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("Duration")) {

                    mediaFilesDetailsModel.setDuration(jsonArrayEvents.getJSONObject(i).getInt("Duration"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("ItemDate")) {
                    long unix_seconds = jsonArrayEvents.getJSONObject(i).getLong("ItemDate");
                    // For example, 90 seconds becomes 90000 milliseconds.
                    Date date = new Date(unix_seconds * 1000L); // *1000 is to convert seconds to milliseconds
                    mediaFilesDetailsModel.setItemDate(date);
                }
                // A later "Time" value overwrites an "ItemDate" set just above.
                if (jsonArrayEvents.getJSONObject(i).has("Time")) {
                    long unix_seconds = jsonArrayEvents.getJSONObject(i).getLong("Time");
                    Date date = new Date(unix_seconds * 1000L); // *1000 is to convert seconds to milliseconds
                    mediaFilesDetailsModel.setItemDate(date);
                }
                if (jsonArrayEvents.getJSONObject(i).has("ItemID")) {

                    mediaFilesDetailsModel.setItemId(jsonArrayEvents.getJSONObject(i).getString("ItemID"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("GUID")) {

                    // A "GUID" value replaces any "ItemID" read above.
                    mediaFilesDetailsModel.setItemId(jsonArrayEvents.getJSONObject(i).getString("GUID"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("ItemIndex")) {

                    mediaFilesDetailsModel.setItemIndex(jsonArrayEvents.getJSONObject(i).getInt("ItemIndex"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("ItemName")) {

                    mediaFilesDetailsModel.setItemName(jsonArrayEvents.getJSONObject(i).getString("ItemName"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("Name")) {
                    // A "Name" value replaces any "ItemName" read above.
                    mediaFilesDetailsModel.setItemName(jsonArrayEvents.getJSONObject(i).getString("Name"));


                }

                if (jsonArrayEvents.getJSONObject(i).has("720pFilename")) {

                    mediaFilesDetailsModel.setItem720pFileName(jsonArrayEvents.getJSONObject(i).getString("720pFilename"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("ItemOwner")) {

                    mediaFilesDetailsModel.setItemOwner(jsonArrayEvents.getJSONObject(i).getInt("ItemOwner"));

                }
                if (jsonArrayEvents.getJSONObject(i).has("Owner")) {

                    // An "Owner" value replaces any "ItemOwner" read above.
                    mediaFilesDetailsModel.setItemOwner(jsonArrayEvents.getJSONObject(i).getInt("Owner"));

                }

                if (jsonArrayEvents.getJSONObject(i).has("ItemType")) {

                    mediaFilesDetailsModel.setItemType(jsonArrayEvents.getJSONObject(i).getInt("ItemType"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("Type")) {//for pmh menas the same as above

                    mediaFilesDetailsModel.setItemType(jsonArrayEvents.getJSONObject(i).getInt("Type"));
                }

                if (jsonArrayEvents.getJSONObject(i).has("Notes")) {

                    mediaFilesDetailsModel.setNotes(jsonArrayEvents.getJSONObject(i).getString("Notes"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("ReadOnly")) {

                    mediaFilesDetailsModel.setReadOnly(jsonArrayEvents.getJSONObject(i).getBoolean("ReadOnly"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("DeleteForbidden")) {

                    // DeleteForbidden is stored through setReadOnly, so it overwrites a "ReadOnly"
                    // value read above.
                    mediaFilesDetailsModel.setReadOnly(jsonArrayEvents.getJSONObject(i).getBoolean("DeleteForbidden"));
                }
                if (jsonArrayEvents.getJSONObject(i).has("Size")) {
                    mediaFilesDetailsModel.setSize((long) (jsonArrayEvents.getJSONObject(i).getLong("Size")));

                }


                //items of type 3 are not handled, so they are left out of the list
                if (mediaFilesDetailsModel.getItemType() != 3) {
                    mediaFilesDetailsModelArrayList.add(mediaFilesDetailsModel);
                }


            } catch (JSONException e) {
                // A bad item is dropped before it is added, and the loop moves on to the next one.
                e.printStackTrace();

            }


        }
        // Appending happens only after the loop, so the item numbers above all use the list's size
        // from before this batch.
        RuntimeStatusManager.getInstance().mediaFilesDetailsModelArrayList.addAll(mediaFilesDetailsModelArrayList);


    }


    /**
     * Sends an empty JSON object, encrypted with the camera's session, to url. On a reply it
     * passes good a JSON string holding the second response header as a key/value pair plus the
     * decrypted body under "params". Any exception passes its message to bad. Both callbacks run
     * on the calling thread before this method returns.
     */
    public void getMediaFiles(
            String url,
            String sessionKey,
            String sessionIDString,
            int cameraNumber,
            TAction<String> good, TAction<String> bad) {

        HttpClient httpClient = new DefaultHttpClient();
        // Only the connect timeout is set here; the read timeout is left at the client's default.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ConstantsData.getInstance().getTimeOutLimit());


        JSONObject json = new JSONObject();
        HttpResponse response;
        try {

            HttpPost no2;
            no2 = new HttpPost(url);
            // The request built here replaces the plain HttpPost made on the previous line.
            no2 = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(json, url, sessionIDString, sessionKey);
            response = httpClient.execute(no2);
            if (response != null) {

                JSONObject jObj = new JSONObject();

                // getAllHeaders()[1] needs at least two headers; with fewer, the exception below
                // routes the call to bad.
                jObj.put(response.getAllHeaders()[1].getName().trim(), response.getAllHeaders()[1].getValue().trim());


                // The body is decrypted with the same session key that encrypted the request.
                String stringResponse = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                jObj.put("params", new JSONObject(stringResponse));
                String responseBackString = jObj.toString();
                good.execute(responseBackString);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsssMediaError", "Error on funds " + e.getMessage());
            // The message may be null for exceptions created without one.
            bad.execute(e.getMessage());
        } finally {
            // Shuts down the client's connection manager, releasing its connections whether the
            // call succeeded or failed.
            httpClient.getConnectionManager().shutdown();
        }


    }


    /**
     * The "\\A" delimiter matches only at the very start of the input, so the first token is the
     * whole stream, and an empty stream gives "".
     */
    private String convertStreamToString(InputStream oInputStream) {
        String presult;
        Scanner s = new Scanner(oInputStream).useDelimiter("\\A");
        presult = s.hasNext() ? s.next() : "";
        return presult;
    }


    /**
     * One task per camera that runs the request synchronously on its pool thread; all the
     * bookkeeping happens in the two callbacks.
     */
    class ServiceCallable implements Callable {

        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel) {


            this.CameraFromPMHModel = CameraFromPMHModel;

        }

        @Override
        public String call() {
            // A one-element array lets the anonymous callbacks store the reply, because a captured
            // local must be effectively final.
            final String[] paramFromPingStatus = new String[1];
            final String url;
            String ipAddress = CameraFromPMHModel.getIpAddress();
            final String cameraString = ipAddress;
            String httpPort = CameraFromPMHModel.getHttpPort();
            final String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            final String cameraZoneLabel = CameraFromPMHModel.getZoneName();
            final int cameraZoneNumber = CameraFromPMHModel.getZoneNumber();
            final int cameraNumber = CameraFromPMHModel.getIndexInArray();


            url =  "/recordings/get";
            getMediaFiles("http://" + cameraString + ":" + httpPort + url, SessionKey, sessionId, cameraNumber, new TAction<String>() {
                @Override
                public void execute(String param) {


                    paramFromPingStatus[0] = param;

                    // The service's monitor is shared with incrementtThreads and
                    // parseTheMediaFiles, which re-enter it on this thread, so parsing, counting
                    // and the broadcast check happen as one step.
                    synchronized (ServiceGetMediaFiles.this) {
                    // With 3 cameras, the successive callbacks raise the count to 1, 2 and 3, and
                    // only the third one reaches the broadcast below.
                    if (threadsCountFinished < threadsCountStarted) {
                        parseTheCameraData(param, cameraNumber,cameraZoneLabel,cameraZoneNumber);
                        incrementtThreads();
                    }

                    // The camera that completes the count sends the broadcast and resets both
                    // counters, on either the success or the failure path.
                    if (threadsCountFinished == threadsCountStarted) {
                        Intent i2 = new Intent("mediaFilesRecievedBroadCast");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i2);
                        // reset fields for next incoming data
                        threadsCountFinished = 0;
                        threadsCountStarted = 0;


                    }
                    }

                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;

                    synchronized (ServiceGetMediaFiles.this) {
                    incrementtThreads();
                    // Failed cameras count toward completion too, so a round with failures still
                    // ends in the same broadcast.
                    if (threadsCountFinished >= threadsCountStarted) {
                        Intent i2 = new Intent("mediaFilesRecievedBroadCast");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i2);
                        // reset fields for next incoming data
                        threadsCountFinished = 0;
                        threadsCountStarted = 0;
                    }
                    }
                }
            });

            // Holds the reply or the error message, or null when no callback ran.
            return paramFromPingStatus[0];
        }
    }

    /**
     * Called only from blocks that already hold the service's monitor; Java monitors are
     * re-entrant, so this does not block.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished++;

    }

    /**
     * Set after each batch appended from a camera; nothing in this class resets it.
     */
    private synchronized void mediaFilesFromCameraRecieved() {
        cameraDataRecieved = true;

    }
}
