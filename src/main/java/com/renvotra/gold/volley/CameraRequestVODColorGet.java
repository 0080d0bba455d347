/*
 * Builds a /vod/color/get request for a camera model; its body is the base body with VodColorState
 * always set to true.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestVODColorGet extends BasicCameraRequest {

    public CameraRequestVODColorGet(CameraFromSwanModel camera, ResponseListener listener){
        super(camera,
                "/vod/color/get",
                listener);


    }


    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();

        try{
            json.put("VodColorState", true);
        }catch(Exception e){
        }

        return json;
    }


}
