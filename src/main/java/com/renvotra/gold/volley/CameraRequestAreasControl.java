/*
 * Sends a control command for a single area to /app/areas/control, adding Areas and Action to the
 * base camera request body.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestAreasControl extends BasicCameraRequest {
    int mArea;
    int mAction;

    public CameraRequestAreasControl(String cameraAddress, String cameraPort, String sessionId, String sessionKey, int area, int state, BasicRequest.ResponseListener responseListener){
        super(cameraAddress, cameraPort, "/app/areas/control", sessionId, sessionKey, responseListener);
        mArea = area;
        mAction = state;
    }

    public CameraRequestAreasControl(CameraFromSwanModel camera, int area, int state, BasicRequest.ResponseListener responseListener){
        super(camera,"/app/areas/control", responseListener);
        mArea = area;
        mAction = state;
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();
        try{
            // Math.pow returns a double, so for area 3 Areas is written as 8.0; a JSON error is
            // swallowed and the body is returned without these keys.
            json.put("Areas", Math.pow(2, mArea));
            json.put("Action", mAction);
        }catch (Exception ex){}
        return json;
    }

}
