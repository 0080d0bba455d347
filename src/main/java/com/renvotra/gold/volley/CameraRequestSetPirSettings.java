package com.renvotra.gold.volley;

/**
 * Writes the PIR settings; the body is the settings JSON the caller gives through getJSONBody.
 */
public class CameraRequestSetPirSettings extends BasicCameraRequest {

    public CameraRequestSetPirSettings(String address, String port, String sessionID, String sessionKey, ResponseListener responseListener) {
        super(address, port, "", sessionID, sessionKey, responseListener);
        mUrl += ("/app/pir-settings" + (isEncrypted(mSessionId, mSessionKey) ? "-encrypted" : "") + "/set");
    }
}
