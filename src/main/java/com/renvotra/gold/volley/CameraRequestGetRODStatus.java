/*
 * Requests the camera's ROD status by posting to /rod/status/get through the shared camera request
 * base.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestGetRODStatus extends BasicCameraRequest {

    public CameraRequestGetRODStatus(CameraFromSwanModel camera, ResponseListener listener) {
        super(camera, "/rod/status/get", listener);
    }
}
