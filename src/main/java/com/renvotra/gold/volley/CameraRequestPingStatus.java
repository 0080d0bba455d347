/*
 * Polls a camera's /app/ping endpoint and turns the JSON reply into per-area arming states and a
 * site summary. parseNetworkResponse checks the Result-Message header and reads the body through
 * the inherited getStringResponseForHD78. It passes the Areas array to parseTheAreas only when
 * both Areas and Module are present. parseTheAreas builds an AreaControlModel for each area,
 * counts armed and disarmed areas, and derives a site alarm level. It writes all of this into the
 * RuntimeStatusManager singleton under the site number and returns a GetPingStatusResponse, which
 * deliverResponse hands to the stored listener.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.ArmDisarmCountInSiteListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ping status Request for camera commands, allows Parsing the Response for the areas status.
 */
public class CameraRequestPingStatus extends CameraRequestOldEncryptionBaseString<CameraRequestPingStatus.GetPingStatusResponse> {
    /**
     * Returned by getPriority; it holds only what setPriority last stored.
     */
    private Request.Priority requestPriority;
    /**
     * Copied into the parsed response; siteNumber is also the key for every RuntimeStatusManager
     * entry this request writes.
     */
    private int cameraNumber;
    private int siteNumber;
    /**
     * Kept here because deliverResponse calls it directly.
     */
    Response.Listener<GetPingStatusResponse> listener;

    public CameraRequestPingStatus(String IPAddress, String cameraHttpPort, int siteNumber, int cameraNumber
            , String serverPassword, Response.ErrorListener listenerError
            , Response.Listener<GetPingStatusResponse> listener) {
        super("http://" + IPAddress + ":" + cameraHttpPort + "/app/ping"
                , serverPassword, listenerError, listener);
        this.cameraNumber = cameraNumber;
        this.siteNumber = siteNumber;
        this.listener = listener;
    }

    @Override
    protected Response<GetPingStatusResponse> parseNetworkResponse(NetworkResponse response) {
    Response<GetPingStatusResponse> ans;
    // Only an exact, case-sensitive Result-Message of success leads to parsing; any other value,
    // or a missing header, goes to the error branch below.
    if (response.headers.containsKey("Result-Message")
            && response.headers.get("Result-Message").equals("success"))
    {
        // This stays null when the reply lacks Areas or Module, so the request then succeeds,
        // delivers null and leaves RuntimeStatusManager untouched.
        GetPingStatusResponse getInfoResponse = null;

        try {
            // Getting the JSON as string.
            String stringResponseForHD78 = getStringResponseForHD78(response);
            // Any exception while reading or parsing the body is caught below and returned as a
            // VolleyError, so no response object is delivered.
            JSONObject jsonObjectFromPingStatus = new JSONObject(stringResponseForHD78);

            // has Areas and Module only for HD78
            if(jsonObjectFromPingStatus.has("Areas") && jsonObjectFromPingStatus.has("Module"))
            {
                String cameraType = "HD78";
                JSONArray jsonArrayAreaStatus = jsonObjectFromPingStatus.getJSONArray("Areas");
                // Volley runs parseNetworkResponse before delivery, so the RuntimeStatusManager
                // writes inside parseTheAreas are done before the listener runs.
                getInfoResponse = parseTheAreas(jsonArrayAreaStatus, siteNumber, cameraNumber, cameraType);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }

        // Cache entries come from the HTTP response headers, so Volley's usual caching rules apply
        // to the ping result.
        ans = Response.success(getInfoResponse, HttpHeaderParser.parseCacheHeaders(response));
    }
        else
    {
        if (response.headers.containsKey("Result-Message"))
        {
            // A server-reported failure keeps its Result-Message text as the error message.
            ans = Response.error(new VolleyError(response.headers.get("Result-Message")));
        }
        else
        {
            // Without the header, the raw NetworkResponse is wrapped so the listener can inspect
            // its status and body.
            ans = Response.error(new VolleyError(response));
        }

    }
    return ans;
}

    // Geting the data from the JSON
    private GetPingStatusResponse parseTheAreas(JSONArray jsonArrayAreaStatus, int siteNumber, int cameraNumber, String cameraType)
    {
        // These are declared before the loop because the flags and counts build up across all
        // areas; armStatus is set once, after the loop.
        int armStatus;
        int armedCount = 0, disArmedCount = 0;
        boolean inAlarm = false, memAlarm = false;

        GetPingStatusResponse pingStatuslResponse = new GetPingStatusResponse();
        ArrayList<AreaControlModel> siteAreas = new ArrayList<>();


        // Each element is one area. A JSONException inside an iteration drops that area from
        // siteAreas, but an inAlarm flag already set in that iteration keeps its value.
        for(int i=0;i < jsonArrayAreaStatus.length(); i++) // each run is a different Area
        {
            try {
                AreaControlModel areaControlModel = new AreaControlModel();
                int areaId;
                String areaLabel;
                int openZonesInArea;
                int areaStatus;

                // Area Id
                if(jsonArrayAreaStatus.getJSONObject(i).has("Id"))
                {
                    areaId = jsonArrayAreaStatus.getJSONObject(i).getInt("Id");
                    areaControlModel.setAreaId(areaId);
                }

                // Area Label
                if(jsonArrayAreaStatus.getJSONObject(i).has("Label"))
                {
                    areaLabel = jsonArrayAreaStatus.getJSONObject(i).getString("Label");
                    areaControlModel.setAreaName(areaLabel);
                }

                // Number of opened zones
                // TODO - update number of open zones
                openZonesInArea = areaControlModel.getOpenZonesCount();
                areaControlModel.setOpenZonesCount(openZonesInArea);

                // Area Status
                if(jsonArrayAreaStatus.getJSONObject(i).has("Status")) {

                    // In Alarm
                    if(jsonArrayAreaStatus.getJSONObject(i).has("Status")
                        && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InAlarm")) {
                        // A single area in alarm is enough to give the whole site alarm level 2
                        // below.
                        areaControlModel.setInAlarm(true);
                        inAlarm = true;
                    }

                    // In Exit Delay
                    if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("InExitDelay")) {
                        areaControlModel.setDelay(true);
                    }

                    // ArmingLevel comes in two shapes, an object of boolean flags or a single
                    // string. Anything else, or a missing key, counts as DISARM. A missing
                    // InExitDelay makes getBoolean throw first, which drops the area.
                    if(jsonArrayAreaStatus.getJSONObject(i).has("Status")
                            && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel")
                            && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") instanceof JSONObject){

                        // Full arming (ARM) status

                        if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Full")){

                            // Flags are tested in the order Full, Stay, Instant, Force, and the
                            // first true one wins. Each getBoolean throws if its key is missing
                            // before a true flag is reached. For example, Full false and Stay true
                            // gives STAY without reading Instant or Force.
                            areaStatus = ConstantsData.areaArmingStatus.ARM.getValue();

                        } else
                        // Stay (STAY) status
                         if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Stay")){

                            areaStatus = ConstantsData.areaArmingStatus.STAY.getValue();

                        } else
                        // Instant (INSTANT) Status
                         if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Instant")){

                            areaStatus = ConstantsData.areaArmingStatus.INSTANT.getValue();

                        } else
                        // Force (FORCE) status
                         if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getJSONObject("ArmingLevel").getBoolean("Force")){

                            areaStatus = ConstantsData.areaArmingStatus.FORCE.getValue();

                        } else
                        // Disarmed (DISARM) status
                        {
                            // With no arming flag set, a true AlarmInMemory upgrades DISARM to
                            // ALARMINMEMORY, which still counts as disarmed below.
                            areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();

                            if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                areaStatus = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                            }

                        }

                    } else if(jsonArrayAreaStatus.getJSONObject(i).has("Status")
                            && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").has("ArmingLevel")
                            && jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").get("ArmingLevel") instanceof String){

                        // The string is compared in lower case, so Stay, STAY and PreparingStay
                        // all map to STAY; each Preparing value maps to the same state as its
                        // final level.
                        String status = jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getString("ArmingLevel");

                        if(status.toLowerCase().equals("normal") || status.toLowerCase().equals("PreparingNormal".toLowerCase()))
                        {
                            // Full arming (ARM) status
                            areaStatus = ConstantsData.areaArmingStatus.ARM.getValue();
                        }
                        else if(status.toLowerCase().equals("force") || status.toLowerCase().equals("PreparingForce".toLowerCase()))
                        {
                            // force into alarm arming (FORCE)) status
                            areaStatus = ConstantsData.areaArmingStatus.FORCE.getValue();
                        }
                        else if(status.toLowerCase().equals("stay") || status.toLowerCase().equals("PreparingStay".toLowerCase()))
                        {
                            // stay mode arming (STAY)) status
                            areaStatus = ConstantsData.areaArmingStatus.STAY.getValue();
                        }
                        else if(status.toLowerCase().equals("instant") || status.toLowerCase().equals("PreparingInstant".toLowerCase()))
                        {
                            // no entry arming (INSTANT)) status
                            areaStatus = ConstantsData.areaArmingStatus.INSTANT.getValue();
                        }
                        else if(status.toLowerCase().equals("sleep") || status.toLowerCase().equals("PreparingSleep".toLowerCase()))
                        {
                            // Sleep (SLEEP) status
                            areaStatus = ConstantsData.areaArmingStatus.SLEEP.getValue();
                        }
                        else
                        {
                            // Disarmed (DISARM) status
                            areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();
                            // Any unrecognised string, for example Disarmed, falls through to
                            // DISARM and then gets the same AlarmInMemory check as the object
                            // form.
                            if(jsonArrayAreaStatus.getJSONObject(i).getJSONObject("Status").getBoolean("AlarmInMemory")) {
                                areaStatus = ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue();
                            }
                        }

                    } else {

                        // Disarmed (DISARM) status
                        areaStatus = ConstantsData.areaArmingStatus.DISARM.getValue();

                    }

                    // State and counts are set only when the area has a Status object; an area
                    // without one is still added to the list but counted neither armed nor
                    // disarmed.
                    areaControlModel.setAreaState(areaStatus);
                    if(areaStatus == ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue()) {
                        memAlarm = true;
                    }
                    // DISARM and ALARMINMEMORY count as disarmed; ARM, STAY, INSTANT, FORCE and
                    // SLEEP count as armed. For example, three areas in STAY, DISARM and
                    // ALARMINMEMORY give armedCount 1 and disArmedCount 2.
                    if(areaStatus == ConstantsData.areaArmingStatus.DISARM.getValue()
                            || areaStatus == ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue()) {
                        disArmedCount++;
                    } else {
                        armedCount++;
                    }

                }

                siteAreas.add(areaControlModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The area list is stored under siteNumber even when some areas were skipped by the catch
        // above.
        RuntimeStatusManager.getInstance().getAreaFromPingStatus().put(siteNumber,siteAreas);

        // calculate the armStatus
        if(inAlarm){
            // Alarm outranks memory: 2 when any area is in alarm, else 1 when any area reached
            // ALARMINMEMORY, else 0. One area in alarm plus another with alarm in memory gives 2.
            armStatus = 2;
        }else if(memAlarm){
            armStatus = 1;
        }else{
            armStatus = 0;
        }

        // filling the site parameters interesting for the application
        pingStatuslResponse.siteNumber = siteNumber;
        pingStatuslResponse.cameraNumber = cameraNumber;
        pingStatuslResponse.armStatus = armStatus;
        pingStatuslResponse.armedCount = armedCount;
        pingStatuslResponse.disArmedCount = disArmedCount;
        pingStatuslResponse.cameraType = cameraType;

        // update site armStatus in RuntimeData
        RuntimeStatusManager.getInstance().getPingStatusSitesList().put(siteNumber, armStatus);

        // update camera number for specific site in RuntimeData
        RuntimeStatusManager.getInstance().getpingStatusSitesListCameraNumber().put(siteNumber, cameraNumber);

        // update the number of armed and disarm in updateSiteHashMap
        RuntimeStatusManager.getInstance().getArmDisarmCountInListviewHashMap().put(siteNumber, new ArmDisarmCountInSiteListModel(armedCount, disArmedCount));

        // update the camera type to RunTime Data
        RuntimeStatusManager.getInstance().getCamerasType().put(siteNumber, cameraType);


        // The listener receives the same values that were just written to RuntimeStatusManager.
        return pingStatuslResponse;
    }
    

    @Override
    protected void deliverResponse(GetPingStatusResponse response) {
        // Volley calls this only after a successful parse; by default it runs on the main thread.
        listener.onResponse(response);
    }

    @Override
    public Request.Priority getPriority()
    {
        return requestPriority;
    }

    /**
     * Volley reads getPriority when it orders queued requests, so this is set before the request
     * is added.
     */
    public void setPriority(Request.Priority priority) {
        requestPriority = priority;
    }

    public int getSiteNumber(){ return siteNumber; }

    /**
     * A plain result holder: armStatus uses the 0, 1, 2 scale from parseTheAreas, and
     * parseNetworkResponse only ever passes HD78 as cameraType.
     */
    public class GetPingStatusResponse {
        public int armStatus;
        public int armedCount, disArmedCount, siteNumber, cameraNumber;
        public String cameraType;

    }
}
