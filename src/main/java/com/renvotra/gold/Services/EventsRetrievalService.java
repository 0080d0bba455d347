/*
 * Fetches the event log of the current site by querying each of its cameras in parallel and
 * publishing the first usable answer. onHandleIntent starts one ServiceCallable per camera on a
 * fixed pool; each calls getEvents, which posts a session-encrypted request and hands back a JSON
 * string holding one response header plus the decrypted body under params. Callbacks run under the
 * service's lock, so parseTheCameraData handles one reply at a time and is no longer called once
 * any camera's events have been parsed. The parsed list is stored in RuntimeStatusManager and
 * announced by an extra-less local broadcast, which is also sent when parsing fails or every
 * camera fails.
 */
package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.EventsDescriptor;
import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.EventDetailsModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsRetrievalService extends IntentService {
    /**
     * One thread per camera; shut down right after all tasks are submitted, so it takes no new
     * work but lets running tasks finish.
     */
    private ExecutorService pool;
    /**
     * Number of camera requests launched; compared with threadsCountFinished to tell when every
     * camera has replied.
     */
    private int threadsCountStarted;
    /**
     * Count of camera replies handled so far, bumped under the service's lock from the callbacks
     * in ServiceCallable.
     */
    private int threadsCountFinished;
    /**
     * Set once a camera's Events reply has been parsed; after that further successes are ignored
     * and the all-failed broadcast is suppressed.
     */
    private boolean cameraDataRecieved = false;

    public EventsRetrievalService() {
        super("ServiceEvents");
    }

    /**
     * Lets a subclass run under its own worker thread name.
     */
    public EventsRetrievalService(String name) {
        super(name);

    }

    /**
     * Returns right after submitting, so the requests finish on pool threads rather than on the
     * service worker. With zero cameras no task is submitted and no broadcast is sent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SitesFromDbModel siteLoginOneSitePmhData = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        int numberOfCameras = siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().size();
        threadsCountStarted = numberOfCameras;
        // Math.max keeps the size at least 1, since Executors rejects a fixed pool of size 0.
        pool = Executors.newFixedThreadPool(Math.max(1, numberOfCameras));
        java.util.ArrayList<Future> futuresOfPingStatusResult = new ArrayList<Future>();
        for (int i = 0 ; i < numberOfCameras; i++){
            Future fh = pool
                    .submit(new ServiceCallable(siteLoginOneSitePmhData.getCameraFromPMHModelArrayList().get(i)));
            futuresOfPingStatusResult.add(fh);
        }
        pool.shutdown();
    }
    /**
     * Request body before encryption, empty here. These three protected methods are the points a
     * subclass can override to change the body, the broadcast action and the request path.
     */
    protected JSONObject getSendData(){
        JSONObject sentData = new JSONObject();
        return sentData;
    }

    protected String getBroadcast(){
        return "eventsRecievedBroadCast";
    }
    protected String getUrl(){
        return ConstantsData.getInstance().getCameraType().equals("HD78") ? "/app/events/get" : "/app/getevents";

    }





    /**
     * Replaces the shared event list in RuntimeStatusManager; each call is followed by the
     * broadcast that tells listeners to read it.
     */
    void saveEvents(ArrayList<EventDetailsModel> eventDetailsModelArrayList) {
        RuntimeStatusManager.getInstance().setEventDetailsModelArrayList(eventDetailsModelArrayList);
    }

    /**
     * Takes the JSON built by getEvents and picks a decoder from its status. A ResultCode is
     * mapped through ResultCodes to text whose second |-separated part ok selects top-level JSON
     * Events; a Result-Code of 0 sets ok78 and selects base64 binary records under params, first
     * Events, else Alarms. These top-level keys are whichever response header getEvents copied.
     */
    private void parseTheCameraData(String param) {
        try {
            String resultCodeStatus = "";
            JSONObject jsonObjectFromGetEvents = new JSONObject(param);
            if (jsonObjectFromGetEvents.has("ResultCode")) {
                String resultCode = ResultCodes.returnIntegerResult(jsonObjectFromGetEvents.getInt("ResultCode"));
                if (resultCode.contains("|")) {
                    String[] headerValue = resultCode.split("\\|");
                    resultCodeStatus = headerValue[1];

                }
            }
            // Checked after ResultCode, so a Result-Code of 0 overrides whatever status that step
            // produced.
            if (jsonObjectFromGetEvents.has("Result-Code") && jsonObjectFromGetEvents.getInt("Result-Code") == 0){
                resultCodeStatus = "ok78";
            }
            // When this test fails, the next tests read params, and a missing params throws into
            // the outer catch, which sends the empty broadcast. If no branch matches, nothing is
            // stored or broadcast here, though the calling callback has already counted the reply.
            if (jsonObjectFromGetEvents.has("Events") && resultCodeStatus.equals("ok")){
                JSONArray jsonArrayEvents = jsonObjectFromGetEvents.getJSONArray("Events");
                parseTheEvents(jsonArrayEvents);
                eventsFromCameraRecieved();

            }
            else if(jsonObjectFromGetEvents.getJSONObject("params").has("Events") && resultCodeStatus.equals("ok78")){
                try {
                    JSONArray jsonArrayEvents = jsonObjectFromGetEvents.getJSONObject("params").getJSONArray("Events"); //binary array
                    ArrayList<byte[]> eventsbytesarray = decodeEventsBytes(jsonArrayEvents); // parse to get byte array
                    parseTheBinaryEvents(eventsbytesarray);
                    eventsFromCameraRecieved();
                }catch (Exception e){
                    e.printStackTrace();
                    Intent intent = new Intent(getBroadcast());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }

            }

            else if(jsonObjectFromGetEvents.getJSONObject("params").has("Alarms") && resultCodeStatus.equals("ok78")){
                // Unlike the Events branches, this one does not mark camera data as received, so a
                // later camera's reply can still be parsed and broadcast.
                try {
                    JSONArray jsonArrayEvents;
                    // A JSON null for Alarms reads back as the string null; it is treated as an
                    // empty list, so an empty event list is still saved and broadcast.
                    if(jsonObjectFromGetEvents.getJSONObject("params").get("Alarms").toString().equals("null")){
                        jsonArrayEvents = new JSONArray();
                    }
                    else {
                        jsonArrayEvents = jsonObjectFromGetEvents.getJSONObject("params").getJSONArray("Alarms"); //binary array
                    }
                            ArrayList<byte[]> eventsbytesarray = decodeEventsBytes(jsonArrayEvents); // parse to get byte array
                            parseTheBinaryEvents(eventsbytesarray);

                }catch (Exception e){
                    e.printStackTrace();
                    Intent intent = new Intent(getBroadcast());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }

        }
        catch (JSONException e) {
            // A JSON error outside the inner blocks still sends the broadcast without storing a
            // new list.
            e.printStackTrace();
            Intent intent = new Intent(getBroadcast());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }




    /**
     * Builds models from JSON events, dropping any whose EventName is absent or contains Zone is.
     * EventDateTime is in seconds and formatted in GMT as dd.MM.yyyy | HH:mm; a value of 3660
     * shows a time of 01:01.
     */
    private void parseTheEvents(JSONArray jsonArrayEvents) {
        ArrayList<EventDetailsModel> eventDetailsModelArrayList = new ArrayList<EventDetailsModel>();
        for (int i = 0; i < jsonArrayEvents.length(); i++) {
            EventDetailsModel eventDetailsModel = new EventDetailsModel();
            try {
                if(jsonArrayEvents.getJSONObject(i).has("EventName") && !jsonArrayEvents.getJSONObject(i).getString("EventName").contains("Zone is")) {
                    if (jsonArrayEvents.getJSONObject(i).has("EventDateTime")) {
                        long unixSeconds = jsonArrayEvents.getJSONObject(i).getLong("EventDateTime");
                        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "dd.MM.yyyy | HH:mm"); // the format of your date
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String formattedDate = sdf.format(date);
                        eventDetailsModel.setEventDateAndTime(formattedDate);
                    }
                    if (jsonArrayEvents.getJSONObject(i).has("EventName")) {
                        eventDetailsModel.setEventLabel(jsonArrayEvents.getJSONObject(i).getString("EventName"));
                    }
                    if (jsonArrayEvents.getJSONObject(i).has("EventParams")) {
                        // Zone number is the ParamValue of the first EventParams entry; an empty
                        // array or a missing key throws and drops this event.
                        eventDetailsModel.setEventZoneNumber(jsonArrayEvents.getJSONObject(i).getJSONArray("EventParams").getJSONObject(0).getString("ParamValue"));
                    }
                    eventDetailsModelArrayList.add(eventDetailsModel);
                }
            } catch (JSONException e) {
                // A JSON error skips only the current event, since a model is added to the list
                // only after all its fields are read.
                e.printStackTrace();
            }

        }
        saveEvents(eventDetailsModelArrayList);
        Intent intent = new Intent(getBroadcast());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Decodes fixed-layout records: byte 1 is the year minus 2000, bytes 2 to 5 are month, day,
     * hour and minute, byte 6 is the area, byte 7 the event group and bytes from 8 the zone
     * number. Records that are null or shorter than 8 bytes are skipped. The first two characters
     * of the panel serial, read as hex, are passed to EventsDescriptor and decide the zone width.
     */
    private  void parseTheBinaryEvents(ArrayList<byte[]> binaryEvents){
        ArrayList<EventDetailsModel> eventDetailsModelArrayList = new ArrayList<EventDetailsModel>();
        int number = 0;
        SitesFromDbModel chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        for(int i=0; i< binaryEvents.size(); i++){
            if (binaryEvents.get(i) == null || binaryEvents.get(i).length < 8) {
                continue;
            }
            EventDetailsModel eventDetailsModel = new EventDetailsModel();
            int year = binaryEvents.get(i)[1] + 2000;
            int month = binaryEvents.get(i)[2];
            int day = binaryEvents.get(i)[3];
            long hour = binaryEvents.get(i)[4];
            int minutes = binaryEvents.get(i)[5];

            // The deprecated Date constructor counts years from 1900 and months from 0, hence the
            // offsets; the fields are read as local time.
            Date date = new Date(year - 1900, month - 1, day, (int)hour, minutes);
            SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd yyyy,HH:mm:ss");
            String res = formatter.format(date);
            String area = Integer.toHexString(binaryEvents.get(i)[6]).toUpperCase();
            // The group byte is masked to 0..255 before hex conversion, so 0x9C gives 9C instead
            // of a sign-extended string.
            String group = Integer.toHexString(binaryEvents.get(i)[7] & 0xFF).toUpperCase();
            if(binaryEvents.get(i).length > 8){
                // Panels whose serial starts with 07 or 05 carry a two-byte, high-first zone when
                // the record has at least 10 bytes, e.g. 0x01 0x2C gives 300; otherwise byte 8
                // alone is read unsigned, so 0xFF gives 255.
                if(binaryEvents.get(i).length > 9 && (chosenSite.getPanelSerialNo().substring(0,2).toLowerCase().equals("07") || chosenSite.getPanelSerialNo().substring(0,2).toLowerCase().equals("05"))){
                    // two-byte zone number, high byte first
                    number = ((binaryEvents.get(i)[8] & 0xFF) << 8) | (binaryEvents.get(i)[9] & 0xFF);
                }else {
                    number = binaryEvents.get(i)[8] & 0xFF;
                }
            }
            
            // Pads a one-digit group such as A to 0A, the two-digit form passed to
            // EventsDescriptor.
            if(group.length() < 2){
                eventDetailsModel.setEventLabel(EventsDescriptor.returnDisplayResult("0"+group, Integer.parseInt(chosenSite.getPanelSerialNo().substring(0,2),16), getApplicationContext()));
            }
            else {
                eventDetailsModel.setEventLabel(EventsDescriptor.returnDisplayResult(group, Integer.parseInt(chosenSite.getPanelSerialNo().substring(0,2),16), getApplicationContext()));
            }
            eventDetailsModel.setEventZoneNumber("number "+ number);
            // Display text is dd.MM.yyyy | HH:mm with each part zero-padded, so day 5 and minute 9
            // become 05 and 09, followed by five spaces and Area: plus the hex area unless the
            // area is 0.
            eventDetailsModel.setEventDateAndTime(""+(day < 10 ? "0"+day : day) + "." + (month < 10 ? "0"+month : month) + "." + year
                    +" | " + (hour < 10 ? "0"+hour : hour) + ":" + (minutes <10 ? "0"+minutes : minutes ) +"     " + (area.equals("0") ? "" : "Area: " + area)  );
            eventDetailsModel.setEventAreaNumber(area);
            eventDetailsModel.setDate(date);
            eventDetailsModel.setDateStr(res);
            eventDetailsModel.setAreaNumber(binaryEvents.get(i)[6]);
            eventDetailsModel.setZoneNumber(number);
            eventDetailsModelArrayList.add(eventDetailsModel);
        }
        saveEvents(eventDetailsModelArrayList);
        Intent intent = new Intent(getBroadcast());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Base64-decodes each array entry into one record; an entry that getString rejects is logged
     * and skipped, while invalid base64 throws IllegalArgumentException to the caller's catch.
     */
    private ArrayList<byte[]> decodeEventsBytes(JSONArray ArrayEvents) throws JSONException {
        ArrayList<byte[]> decodedEvents = new ArrayList<>();
        for(int i = 0; i < ArrayEvents.length(); i++){
            try {

                String singleEventString = ArrayEvents.getString(i);
                byte[] singleEvent = Base64.decode(singleEventString.getBytes(), Base64.DEFAULT);
                decodedEvents.add(singleEvent);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return decodedEvents;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Sends one camera's blocking request and reports through good or bad. AESNewCrypt builds the
     * post and decrypts the reply with the camera's session id and key. On success good receives
     * JSON holding the name and value of the second response header plus the decrypted body under
     * params.
     */
    public void getEvents(String serverUrl, String sessionKey, String sessionId, int cameraNumber, TAction<String> good,
                              TAction<String> bad) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                ConstantsData.getInstance().getTimeOutLimit());
        JSONObject sentData = getSendData();
        try {
            HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(sentData,
                    serverUrl, sessionId, sessionKey);
            HttpResponse response = client.execute(post);
            String strResponse = "";

            if (response != null) {
                JSONObject result = new JSONObject();
                // Takes the header at index 1 by position, so a reply with fewer than two headers
                // throws and is reported through bad.
                result.put(response.getAllHeaders()[1].getName().trim(), response
                        .getAllHeaders()[1].getValue().trim());

                String s = AESNewCrypt.getStringResponseWithSession(response, sessionKey);
                JSONObject finalResult = new JSONObject(s);
                result.put("params", finalResult);
                strResponse = result.toString();
                good.execute(strResponse);

            }
        }
        catch (Exception e) {
            // Any failure, such as a timeout, a decryption error or a JSON error, passes the
            // exception message to bad, which may be null.
            e.printStackTrace();
            Log.d("HTTPsss","Error on funds " + e.getMessage());
            bad.execute(e.getMessage());
        } finally {
            // Runs on every path so this call's own client is released.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Both synchronized helpers lock the service instance, the same monitor the callbacks already
     * hold, so calling them from inside those blocks reenters the lock.
     */
    private synchronized void incrementtThreads() {
        threadsCountFinished++;
    }


    private synchronized void eventsFromCameraRecieved() {
        cameraDataRecieved = true;
    }


    class ServiceCallable implements Callable {
        CameraFromPMHModel CameraFromPMHModel;

        public ServiceCallable(CameraFromPMHModel CameraFromPMHModel) {
            this.CameraFromPMHModel = CameraFromPMHModel;
        }

        @Override
        public String call() {
            final String[] paramFromPingStatus = new String[1];
            String ipAddress = CameraFromPMHModel.getIpAddress();
            String httpPort = CameraFromPMHModel.getHttpPort();
            String SessionKey = CameraFromPMHModel.getSessionKey();
            String sessionId = CameraFromPMHModel.getSessionID();
            int cameraNubmer = CameraFromPMHModel.getIndexInArray();
            String url = getUrl();
            getEvents("http://" + ipAddress + ":" + httpPort + url, SessionKey, sessionId, cameraNubmer, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    synchronized (EventsRetrievalService.this) {
                        // A reply is parsed only if no camera's events have been parsed yet and
                        // fewer replies than cameras have been counted; with 3 cameras, once the
                        // first Events reply is parsed, the other two successes are ignored.
                        if (!cameraDataRecieved && threadsCountFinished < threadsCountStarted) {
                            incrementtThreads();
                            parseTheCameraData(param);
                        }
                    }


                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
                    paramFromPingStatus[0] = param;
                    synchronized (EventsRetrievalService.this) {
                        incrementtThreads();
                        // Every failure is counted, and the empty broadcast goes out when the
                        // count reaches the camera count with no events parsed. With 2 cameras
                        // where one succeeds with an unmatched status and the other fails, the
                        // count reaches 2 here and the broadcast is sent.
                        if (!cameraDataRecieved && threadsCountFinished == threadsCountStarted) {
                            Intent intent = new Intent(getBroadcast());
                            LocalBroadcastManager.getInstance(EventsRetrievalService.this).sendBroadcast(intent);
                        }
                    }

                }
            });

            return paramFromPingStatus[0];
        }
    }




}
