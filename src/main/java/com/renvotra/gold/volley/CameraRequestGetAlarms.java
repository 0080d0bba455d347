/*
 * Requests a camera's alarms for one area from the "/app/alarms/get" path, using either explicit
 * connection details or a CameraFromSwanModel.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestGetAlarms extends BasicCameraRequest {
    int mArea;

    public CameraRequestGetAlarms(String hostname, String port, String sessionKey, String cameraLoginId, int area, ResponseListener listener) {
        super(hostname, port, "/app/alarms/get", sessionKey, cameraLoginId, listener);
        mArea = area;
    }

    public CameraRequestGetAlarms(CameraFromSwanModel camera, int area, ResponseListener listener) {
        super(camera, "/app/alarms/get", listener);
        mArea = area;
    }

    @Override
    public JSONObject getJSONBody() {
        // "Area" is added to the base request body; if put fails, the error is swallowed and the
        // body goes out without it.
        JSONObject json = super.getJSONBody();
        try {
            json.put("Area", mArea);
        } catch (Exception e) {
        }
        return json;
    }
}
