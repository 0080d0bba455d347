/*
 * Requests PIR settings, choosing the endpoint from the session's encryption state.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestGetPirSettings extends BasicCameraRequest {

    public CameraRequestGetPirSettings(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        // The base class gets an empty path, and the PIR path is appended afterwards using
        // mSessionId and mSessionKey. Encrypted sessions use /app/pir-settings-encrypted/get, and
        // others use /app/pir-settings/get.
        super(cameraFromSwanModel, "", responseListener);
        mUrl += ("/app/pir-settings" + (isEncrypted(mSessionId, mSessionKey) ? "-encrypted" : "") + "/get");
    }

    public CameraRequestGetPirSettings(String address, String port, String sessionID, String sessionKey, ResponseListener responseListener) {
        super(address, port, "", sessionID, sessionKey, responseListener);
        mUrl += ("/app/pir-settings" + (isEncrypted(mSessionId, mSessionKey) ? "-encrypted" : "") + "/get");
    }
}
