/*
 * Logs in to the camera by adding a User object with a name and code to the base body. isSuccess
 * checks the reply.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

public class CameraRequestLogin extends BasicCameraRequest {

    /**
     * Fixed account names; the installer flag picks which one is sent with the code.
     */
    String mUserName = "master";
    String mInstallerName = "installer";
    String mUserCode;
    boolean mInstaller;

    public CameraRequestLogin(String ip, String port, String sessionId, String sessionKey, String userCode,
                              boolean isInstaller, ResponseListener listener) {
        super(ip, port, "/app/login", sessionId, sessionKey, listener);
        mUserCode = userCode;
        mInstaller = isInstaller;
    }

    @Override
    public JSONObject getJSONBody() {
        // Extends the base body. A JSON error is swallowed and the body is returned without the
        // User object.
        JSONObject json = super.getJSONBody();
        try {
            JSONObject subJson = new JSONObject();
            subJson.put("Name", mInstaller ? mInstallerName : mUserName);
            subJson.put("Code", mUserCode);
            json.put("User", subJson);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Success needs a successful response with data and a Result-Code header of 0. A missing or
     * non-numeric code takes the fallback -1 and fails.
     */
    public static boolean isSuccess(final Response response){
        return (response != null && response.isSuccess() && response.data != null
                && (UtilsKt.getInt(response.getHeader("Result-Code"), -1) == 0));
    }
}
