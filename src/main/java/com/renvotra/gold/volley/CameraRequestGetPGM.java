/*
 * Requests the camera's PGM state from /app/pgm/get; all request handling comes from
 * BasicCameraRequest.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;

public class CameraRequestGetPGM extends BasicCameraRequest {

    public CameraRequestGetPGM(CameraFromSwanModel cameraFromSwanModel, ResponseListener responseListener) {
        super(cameraFromSwanModel, "/app/pgm/get", responseListener);
    }
}
