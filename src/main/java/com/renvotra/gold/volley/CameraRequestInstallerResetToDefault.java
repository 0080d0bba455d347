/*
 * Asks the camera to reset to defaults on the installer's authority, sending the installer name
 * and code in a User object. isSuccess judges the reply by its Result-Message header.
 */
package com.renvotra.gold.volley;

import android.text.TextUtils;

import org.json.JSONObject;

public class CameraRequestInstallerResetToDefault extends BasicCameraRequest {

    String installerCode;

    public CameraRequestInstallerResetToDefault(String ip, String port, String sessionId, String sessionKey,
                                                String installerCode, ResponseListener listener) {
        super(ip, port, "/app/installer/resetdefault", null, null, listener);
        this.installerCode = installerCode;
    }

    @Override
    public JSONObject getJSONBody() {
        // Builds a new body instead of extending the base one. If building fails, the base body is
        // sent.
        try {
            JSONObject json = new JSONObject();
            JSONObject subJson = new JSONObject();
            subJson.put("Name", "installer");
            subJson.put("Code", installerCode);

            json.put("User", subJson);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getJSONBody();
    }

    /**
     * True only for a successful response whose Result-Message header is empty or equals success,
     * ignoring case. A missing header or any other message gives false.
     */
    public static boolean isSuccess(final BasicRequest.Response response){
        if (response != null && response.isSuccess() && response.headers != null){
            if (response.headers.containsKey("Result-Message")) {
                String resultMsg = response.headers.get("Result-Message");

                if (TextUtils.isEmpty(resultMsg) || resultMsg.equalsIgnoreCase("success")) {
                    return true;
                }
            }
        }
        return false;
    }
}
