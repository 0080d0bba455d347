/*
 * Requests the camera's /app/session/keepalive path, from either address, port, session id and
 * key, or a camera model; all other behaviour comes from BasicCameraRequest.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestSessionKeepAlive extends BasicCameraRequest {
    public CameraRequestSessionKeepAlive(String address, String port, String sessionId, String sessionKey, ResponseListener listener) {
        super(address, port, "/app/session/keepalive", sessionId, sessionKey, listener);
    }

    public CameraRequestSessionKeepAlive(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/session/keepalive", listener);
    }
}
