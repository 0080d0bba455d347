/*
 * Requests zone data from the camera, and a static helper sorts the returned zones under the areas
 * of an AreaControlSummary. The helper fills each area's zone list and open-zone count and sets
 * the summary's open total. It works in place on the summary passed in and returns it.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestGetZones extends BasicCameraRequest {

    public CameraRequestGetZones(String ip, int port, String sessionId, String sessionKey, ResponseListener listener) {
        super(ip, port, "/app/zones/get", sessionId, sessionKey, listener);
    }

    public CameraRequestGetZones(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/zones/get", listener);
    }

    /**
     *
     * @param response to parse zones from.
     * @param summary summary of current areas for which open zones need to be parsed.
     * @return list of areas with open zones count filled on each area
     */
    public static AreaControlSummary parseTheOpenZonesPerArea(BasicRequest.Response response, AreaControlSummary summary){
        // A null summary is replaced by a new one, so a summary is always returned.
        if (summary == null){
            summary = new AreaControlSummary();
        }

        // Null or empty response data leaves the summary untouched.
        if (response != null && !TextUtils.isEmpty(response.data)) {
            try {
                // Expects a Zones array in the top-level object. A missing array throws
                // JSONException and skips all counting.
                JSONArray zoneJsonArray = new JSONObject(response.data).getJSONArray("Zones");

                int totalOpenCount = 0;
                //goes through arm areas separately
                for (int i = 0; i < summary.getAreaControlModelArrayList().size(); i++) {
                    // Each area index gets a fresh list, replacing zones from any earlier parse.
                    summary.getZones().put(i, new ArrayList<AreaControlSummary.ZoneForListView>());
                    int openZonesCount = 0;
                    for (int j = 0; j < zoneJsonArray.length(); j++) {
                        //check that zone's assignment field matches the arm area's number
                        if (summary.getAreaControlModelArrayList().get(i).getAreaId() == Math.log(zoneJsonArray.getJSONObject(j).getInt("Assignment")) / Math.log(2) + 1) {
                            AreaControlSummary.ZoneForListView zoneForListView;
                            // Status 1 counts as open for both this area and the total. Every
                            // matching zone is listed whatever its status.
                            if (zoneJsonArray.getJSONObject(j).getInt("Status") == 1) {//status is open
                                openZonesCount++;
                                totalOpenCount++;
                            }
                            zoneForListView = new AreaControlSummary.ZoneForListView();
                            zoneForListView.id = zoneJsonArray.getJSONObject(j).getInt("Id");
                            zoneForListView.name = zoneJsonArray.getJSONObject(j).getString("Label");
                            zoneForListView.status = zoneJsonArray.getJSONObject(j).getInt("Status");
                            summary.getZones().get(i).add(zoneForListView);
                        }
                    }
                    summary.getAreaControlModelArrayList().get(i).setOpenZonesCount(openZonesCount);
                }
                // If a JSON error occurs partway through, the total is not set and later areas
                // keep their earlier counts.
                summary.setOpenZonesTotal(totalOpenCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return summary;
    }

}
