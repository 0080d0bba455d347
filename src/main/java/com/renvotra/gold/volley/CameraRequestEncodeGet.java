/*
 * Reads encode settings from /app/camctl/get by adding an empty Encode field to the base camera
 * request body.
 */
package com.renvotra.gold.volley;

import org.json.JSONObject;

public class CameraRequestEncodeGet extends BasicCameraRequest {

    public CameraRequestEncodeGet(String cameraAddress, String cameraPort, String sessionId, String sessionKey, BasicRequest.ResponseListener responseListener){
        super(cameraAddress, cameraPort, "/app/camctl/get", sessionId, sessionKey, responseListener);
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();
        try{
            // A JSON error here is ignored, leaving the base body as it was.
            json.put("Encode", "");
        }catch (Exception ex){}
        return json;
    }
}
