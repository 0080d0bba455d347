/*
 * Builds a /vod/play request for an explicit camera address, port and session; it adds no fields
 * of its own to the base body.
 */
package com.renvotra.gold.volley;

public class CameraRequestVodPlay extends BasicCameraRequest {

    public CameraRequestVodPlay(String cameraAddress,
                                String cameraPort,
                                String sessionId,
                                String sessionKey,
                                ResponseListener listener){
        super(cameraAddress,
                cameraPort,
                "/vod/play",
                sessionId,
                sessionKey,
                listener);
    }
}
