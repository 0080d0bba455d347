/*
 * Builds a /app/upgrade request that passes a target URL to the camera. The camera is reached
 * either from an explicit address, port and session or from a camera model. The body adds the URL
 * to the base body, sending an empty string when the URL is null.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestUpgrade extends BasicCameraRequest {

String mTargetUrl;

    public CameraRequestUpgrade(String cameraAddress,
                                String cameraPort,
                                String sessionId,
                                String sessionKey,
                                String targetUrl,
                                ResponseListener listener){
        super(cameraAddress,
                cameraPort,
                "/app/upgrade",
                sessionId,
                sessionKey,
                listener);

        mTargetUrl = targetUrl;
    }

    public CameraRequestUpgrade(CameraFromSwanModel camera,
                                String targetUrl,
                                ResponseListener listener){
        super(camera,
                "/app/upgrade",
                listener);

        mTargetUrl = targetUrl;
    }


    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();

        try{
            json.put("Url", mTargetUrl==null? "":mTargetUrl);
        }catch(Exception e){
        }

        return json;
    }
}
