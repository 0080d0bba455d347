/*
 * Asks the camera for its user accounts, using either explicit connection values or a camera
 * model. The request body is the base body plus an empty Accounts field, and isValidResponse lets
 * callers judge the reply.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

/**
 * Sends request to camera to get all users
 */
public class CameraRequestGetUsers extends BasicCameraRequest {

    public CameraRequestGetUsers(String ip, String port, String sessionId, String sessionKey, ResponseListener listener) {
        super(ip, port, "/app/users/get", sessionId, sessionKey, listener);
    }

    public CameraRequestGetUsers(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/users/get", listener);
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject jsb = super.getJSONBody();
        try {
            // If the put fails, the error is swallowed and the base body is returned unchanged.
            jsb.put("Accounts", "");
        } catch (Exception e) {}
        return jsb;
    }

    /**
     * Valid only when the response exists, succeeded, carries headers and its Result-Code header
     * reads as 0. A missing or unreadable code takes the fallback -1 and fails.
     */
    public static boolean isValidResponse(final Response response) {
        return (response != null && response.isSuccess() && response.headers != null
                && (UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0));
    }
}
