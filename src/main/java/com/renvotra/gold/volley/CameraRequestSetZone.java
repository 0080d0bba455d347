/*
 * Sets the camera's zone id by sending {"Zone":{"Id":zone}} to /app/zone/set, which has no
 * separate unencrypted path.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

/**
 * Sets the panel zone the camera's PIR reports to.
 */
public class CameraRequestSetZone extends BasicCameraRequest {
    int mZone;

    public CameraRequestSetZone(String ip, String port, String sessionId, String sessionKey, int zone, ResponseListener listener) {
        super(ip, port, "/app/zone/set", sessionId, sessionKey, listener);
        mZone = zone;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        try {
            // Merged into the body returned by super.getJSONBody.
            json.put("Zone", new JSONObject().put("Id", mZone));
        } catch (Exception e) {
        }
        return json;
    }
}
