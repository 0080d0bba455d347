/*
 * Sets the camera's VOD permission mode on the same config-set path as CameraRequestSetConfig,
 * encrypted or not according to isEncrypted.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

/**
 * Sends request to camera to set VOD permission
 */
public class CameraRequestSetVODPermission extends BasicCameraRequest {
    int mMode;

    public CameraRequestSetVODPermission(String ip, String port, String sessionId, String sessionKey, int mode, ResponseListener listener) {
        super(ip, port, "/app/config" + (isEncrypted(sessionId, sessionKey) ? "" : "-unencrypted") + "/set",
                sessionId, sessionKey, listener);
        mMode = mode;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        try {
            // Adds {"VodPermission":{"Mode":mode}} to the body from super.getJSONBody; if this
            // throws, that body is returned unchanged.
            json.put("VodPermission", new JSONObject().put("Mode", mMode));
        } catch (Exception e) {
        }
        return json;
    }
}
