/*
 * Holds per-camera row state for the thumbnail list: the camera, its index and a status code.
 * CameraThumbnailViewHolder.loadCamera switches on that code to choose what the row shows.
 */
package com.renvotra.gold.Models;

public class CameraThumbnailListItemModel {

    public static final int STATUS_CONNECTING      = 0;
    public static final int STATUS_OK              = 1;
    public static final int STATUS_IN_ALARM        = 2;
    public static final int STATUS_LOGIN_FAILED    = 3;
    public static final int STATUS_ACCESS_BLOCKED  = 4;

    public CameraFromSwanModel cameraFromSwanModel;
    public int cameraIndex;

    public int status  = STATUS_CONNECTING;

    public int errorResponsesCount = 0;
    /**
     * loadCamera clears this flag in the OK state and blinks once, so each time the flag is set
     * the row blinks one time.
     */
    public boolean contentUpdated = false;

    public CameraThumbnailListItemModel() {
    }

    public CameraThumbnailListItemModel(CameraFromSwanModel cameraFromSwanModel, int cameraIndex, int status) {
        this.cameraFromSwanModel = cameraFromSwanModel;
        this.cameraIndex = cameraIndex;
        this.status = status;
    }
}
