/*
 * Requests the camera's bitrate settings from /app/cambitrate/get.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

public class CameraRequestBitrateGet extends BasicCameraRequest {

    public CameraRequestBitrateGet(String cameraAddress, String cameraPort, String sessionId, String sessionKey, BasicRequest.ResponseListener responseListener){
        super(cameraAddress, cameraPort, "/app/cambitrate/get", sessionId, sessionKey, responseListener);
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();
        try{
            // Day and Night are added with empty string values; a JSON error is ignored and the
            // base body is returned unchanged.
            json.put("Day", "");
            json.put("Night", "");
        }catch (Exception ex){}
        return json;
    }
}
