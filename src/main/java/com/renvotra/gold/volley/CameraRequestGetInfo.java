/*
 * Requests the device info endpoint, then copies the control panel's and the camera module's
 * serial number and version into the site and camera models.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestGetInfo extends BasicCameraRequest {

    public CameraRequestGetInfo(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        super(cameraFromSwanModel, "/app/info/get", responseListener);
    }

    public static void parseTheInfoData(SitesFromDbModel site, CameraFromSwanModel cameraObj, Response response) {
        // Does nothing when there is no reply data. A null site or camera is simply skipped.
        if (response == null || TextUtils.isEmpty(response.data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(response.data);

            // The site is filled before the camera. With a non-null site, a missing ControlPanel
            // section throws and leaves the camera fields unset.
            if (site != null) {
                site.setPanelSerialNo(json.getJSONObject("ControlPanel").getString("SerialNo"));
                site.setPanelVersion(json.getJSONObject("ControlPanel").getString("Version"));
            }

            if (cameraObj != null) {
                cameraObj.setSerialCameraNumber(json.getJSONObject("Module").getString("SerialNo"));
                cameraObj.setCameraVersion(json.getJSONObject("Module").getString("Version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
