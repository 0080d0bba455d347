/*
 * Requests the camera's recordings list using an explicit address and session values, with its own
 * timeout and retry count.
 */
package com.renvotra.gold.volley;

/**
 * Requests the recordings list from the camera
 */
public class CameraRequestGetRecordings extends BasicCameraRequest {

    public CameraRequestGetRecordings(String ip, String port, String sessionId, String sessionKey, ResponseListener listener) {
        super(ip, port, "/recordings/get", sessionId, sessionKey, listener);
        // Overrides the base class's timeout and retry settings for this request only.
        timeout = 5000;
        retries = 1;
    }
}
