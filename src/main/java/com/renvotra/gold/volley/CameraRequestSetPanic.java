package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

/**
 * Raises a panic of the given type (1 emergency, 2 medical, 3 fire) through the camera in its area.
 */
public class CameraRequestSetPanic extends BasicCameraRequest {
    int mType;

    public CameraRequestSetPanic(CameraFromSwanModel camera, int type, ResponseListener listener) {
        super(camera, "/app/panic/set", listener);
        mType = type;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        try {
            if (mCamera != null) {
                json.put("Area", mCamera.getAreaID());
            }
            json.put("Type", mType);
        } catch (Exception e) {
        }
        return json;
    }
}
