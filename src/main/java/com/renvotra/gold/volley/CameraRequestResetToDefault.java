/*
 * Asks the camera to reset to defaults, choosing the path by role. A master user posts to
 * /app/resetdefault. Other users post to /app/installer/resetdefault, with a User object naming
 * the installer and its code. Non-master requests also turn off encryption, whatever the base
 * class would otherwise decide.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

import org.json.JSONObject;

public class CameraRequestResetToDefault extends BasicCameraRequest {

    boolean mIsMasterUser;
    String mInstallerCode;

    public CameraRequestResetToDefault(String address, String port, String sessionId, String sessionKey, boolean isMasterUser,
                                       String installerCode, ResponseListener listener) {
        // For example, isMasterUser false gives "/app/installer/resetdefault"; true gives
        // "/app/resetdefault".
        super(address, port, "/app/" + (isMasterUser ? "" : "installer/") + "resetdefault", sessionId, sessionKey, listener);
        mIsMasterUser = isMasterUser;
        mInstallerCode = installerCode;
    }
    public CameraRequestResetToDefault(CameraFromSwanModel camera, boolean isMasterUser,
                                       String installerCode, ResponseListener listener) {
        super(camera, "/app/" + (isMasterUser ? "" : "installer/") + "resetdefault", listener);
        mIsMasterUser = isMasterUser;
        mInstallerCode = installerCode;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject obj = super.getJSONBody();
        if (!mIsMasterUser){
            try {
                JSONObject userObj = new JSONObject();
                userObj.put("Name", "installer");
                // A null installer code is sent as an empty string, so the Code key is still
                // present.
                userObj.put("Code", mInstallerCode == null ? "" : mInstallerCode);
                obj.put("User", userObj);
            }catch (Exception e){}
        }
        return obj;
    }

    @Override
    boolean isEncrypted() {
        // Encryption stays on only if the user is master and the base class also reports it as
        // encrypted.
        return mIsMasterUser && super.isEncrypted();
    }
}
