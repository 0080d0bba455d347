/*
 * Builds a /vod/session/set request whose body comes from requestVodSessionState, which stores a
 * VodSessionState flag as JSON text and returns the same request for chaining.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestVODSessionSet extends BasicCameraRequest {

    public CameraRequestVODSessionSet(CameraFromSwanModel camera, ResponseListener listener){
        super(camera,
                "/vod/session/set",
                listener);

    }

    public CameraRequestVODSessionSet requestVodSessionState(boolean state){
        try{
            JSONObject json = new JSONObject();
            json.put("VodSessionState", state);
            this.mPostBody =  json.toString();
        }catch(Exception e){

        }
        return this;
    }

    @Override
    public JSONObject getJSONBody() {
        try {
            // Falls back to the base body when mPostBody was never set or does not parse, so call
            // requestVodSessionState before the body is built.
            return new JSONObject(mPostBody);
        } catch (Exception e){}

        return super.getJSONBody();
    }

}
