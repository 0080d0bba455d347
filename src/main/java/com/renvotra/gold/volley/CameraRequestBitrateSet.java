/*
 * Posts bitrate settings to /app/cambitrate/set, using the given CameraBitrateResponse as the
 * whole request body.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraBitrateResponse;

import org.json.JSONObject;

public class CameraRequestBitrateSet extends BasicCameraRequest {

    CameraBitrateResponse mBitrateResponse;

    public CameraRequestBitrateSet(String cameraAddress, String cameraPort, String sessionId, String sessionKey,
                                   CameraBitrateResponse bitrateResponse, BasicRequest.ResponseListener responseListener){
        super(cameraAddress, cameraPort, "/app/cambitrate/set", sessionId, sessionKey, responseListener);

        mBitrateResponse = bitrateResponse;
    }

    @Override
    public JSONObject getJSONBody(){
        // The base class body is not used here, so none of its fields are added; a null bitrate
        // object sends an empty JSON object.
        return mBitrateResponse != null ? mBitrateResponse.toJSON() : new JSONObject();
    }
}
