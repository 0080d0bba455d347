/*
 * Builds a short session-style request, by default to /app/ping, with a 500 timeout and one retry.
 * It also offers static helpers for reading a ping reply. parseResponse turns the reply's Areas
 * array into a GetPingStatusResponse as module type HD78 when both Areas and Module are present.
 * parseTheCameraDataFromLocal records the serial found under Module and marks the local ping
 * successful only when that serial equals the camera's stored serial.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GetPingStatusResponse;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CameraRequestAppPingStatus extends CameraRequestSession {

    public CameraRequestAppPingStatus(String cameraAddress, String cameraPort, String cameraPassword, ResponseListener listener) {
        super(cameraAddress, cameraPort, "/app/ping", cameraPassword, listener);
        this.timeout = 500;
        this.retries = 1;
    }

    /**
     * This overload lets the caller choose the method path while keeping the same timeout and
     * retry values.
     */
    public CameraRequestAppPingStatus(String cameraAddress, String cameraPort, String method, String cameraPassword, ResponseListener listener) {
        super(cameraAddress, cameraPort, method, cameraPassword, listener);
        this.timeout = 500;
        this.retries = 1;
    }

    public static GetPingStatusResponse parseResponse(SitesFromDbModel site, int cameraID, Response response) {
        if (response != null && response.data != null) {
            // Any parsing or area-reading exception is logged, and the method falls through to
            // return null, as it also does when either key is missing.
            try {
                JSONObject cameraResponse = new JSONObject(response.data);
                if (cameraResponse.has("Areas") && cameraResponse.has("Module")) {
                    JSONArray areasJsonArr = cameraResponse.getJSONArray("Areas");

                    return GetPingStatusResponse.parseTheAreas(site, cameraID, ModuleType.HD78, areasJsonArr);
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        return null;
    }

    public static void parseTheCameraDataFromLocal(CameraFromSwanModel camera, Response response) {
        if (response != null && camera != null ) {
            // Null or empty data leaves the camera's local ping flag untouched.
            if(!TextUtils.isEmpty(response.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    // A reply with neither AreaStatus nor Areas marks the ping failed; a reply
                    // that has one of them but no Module leaves the flag unchanged.
                    if(jsonObject.has("AreaStatus") || jsonObject.has("Areas")) {
                        if (jsonObject.has("Module")) {
                            JSONObject moduledata = jsonObject.getJSONObject("Module");
                            // getString throws a JSONException when SerialNumber is absent, and
                            // the catch below then sets the flag to false.
                            camera.setSerialCameraNumberFromLocalPing(moduledata.getString("SerialNumber"));
                            camera.setLocalPingSuccess(validateCameraSerialNumber(camera));
                        }
                    }else{
                        camera.setLocalPingSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    camera.setLocalPingSuccess(false);
                }
            }
        }
    }

    public static boolean validateCameraSerialNumber(CameraFromSwanModel cam) {

        String serialCameraNumber = cam.getSerialCameraNumber();
        String serialNumberFromLocalPing = cam.getSerialCameraNumberFromLocalPing();

        // Exact, case-sensitive string equality between the stored serial and the pinged one.
        if (serialCameraNumber.equals(serialNumberFromLocalPing)) {
            return true;
        }

        return false;
    }
}
