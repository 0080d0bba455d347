/*
 * Builds a /vod/color/set request for a camera model, adding VodColorState, taken from the
 * constructor's state flag, to the base body.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestVODColorSet extends BasicCameraRequest {


    boolean mState;

    public CameraRequestVODColorSet(CameraFromSwanModel camera, boolean state, ResponseListener listener){
        super(camera,
                "/vod/color/set",
                listener);

        mState = state;
    }

    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();

        try{
            json.put("VodColorState", mState);
        }catch(Exception e){
        }

        return json;
    }

}
