/*
 * Asks the camera for its application upgrade status, taking the address and session from the
 * camera model.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestGetUpgradeStatus extends BasicCameraRequest {

    public CameraRequestGetUpgradeStatus(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/app/upgrade/status", listener);

    }
}
