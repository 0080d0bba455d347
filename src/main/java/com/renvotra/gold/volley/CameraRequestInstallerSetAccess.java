/*
 * Sets installer access on the camera. The access payload is supplied after construction as raw
 * JSON text through requestSetNewData.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestInstallerSetAccess extends BasicCameraRequest {

    public CameraRequestInstallerSetAccess(String ip, String port, String sessionId, String sessionKey, String installerCode, ResponseListener listener) {
        super(ip, port, "/app/installer/access/set", sessionId, sessionKey, listener);
    }

    public CameraRequestInstallerSetAccess(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/installer/access/set", listener);
    }

    /**
     * Replaces the post body with the given JSON text and keeps the earlier body when given null.
     * It returns this so the call can be chained after construction.
     */
    public CameraRequestInstallerSetAccess requestSetNewData(String jsonString) {
        if (jsonString != null) {
            mPostBody = jsonString;
        }
        return this;
    }
}
