/*
 * Requests the camera's VOD permission setting with a body that names only the VodPermission
 * field.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

/**
 * Sends request to camera to get VOD permission
 */
public class CameraRequestGetVODPermission extends BasicCameraRequest {

    public CameraRequestGetVODPermission(String ip, int port, String sessionId, String sessionKey, ResponseListener listener) {
        // Unencrypted sessions use /app/config-unencrypted/get, and encrypted ones use
        // /app/config/get.
        super(ip, port, "/app/config" + (isEncrypted(sessionId, sessionKey) ? "" : "-unencrypted") + "/get",
                sessionId, sessionKey, listener);
    }

    @Override
    public JSONObject getJSONBody() {
        // Builds a fresh body rather than extending the base one, and falls back to the base body
        // on a JSON error.
        try {
            JSONObject js = new JSONObject();
            js.put("VodPermission", "");
            return js;
        } catch (Exception ex) {
            return super.getJSONBody();
        }
    }
}
