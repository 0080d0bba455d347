/*
 * Requests the camera's /rod/action path through BasicCameraRequest, adding the given action code
 * as "Action" to the base JSON body.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

public class CameraRequestRODAction extends BasicCameraRequest {

    int mAction;

    public CameraRequestRODAction(CameraFromSwanModel camera, int action, ResponseListener listener) {
        super(camera, "/rod/action", listener);
        mAction = action;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject obj = super.getJSONBody();
        // If put fails, the exception is ignored and the body is returned without "Action".
        try {
            obj.put("Action", mAction);
        }catch (Exception e){}
        return obj;
    }

    public static boolean isSuccess(Response response) {
        // True only for a non-null response whose Result-Code header UtilsKt.getInt reads as 0; -1
        // is passed as the fallback.
        return response != null && UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0;
    }
}
