/*
 * Requests the camera's zone data. The encryption check adds nothing to the path, so encrypted and
 * plain sessions both use /app/zone/get.
 */
package com.renvotra.gold.volley;

public class CameraRequestGetZone extends BasicCameraRequest {

    public CameraRequestGetZone(String ip, int port, String sessionId, String sessionKey, ResponseListener listener) {
        super(ip, port, "/app/zone" + (isEncrypted(sessionId, sessionKey) ? "" : "") + "/get",
                sessionId, sessionKey, listener);
    }
}
