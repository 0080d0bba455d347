package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * The fields of a camera written back into a site's stored camera list, under the names that list
 * uses (ipAddress, httpPort, serialCameraNumber, type, cameraVersion).
 */
public class CameraToBeSavedInDB {
    private String ipAddress;
    private String httpPort;
    private String serialCameraNumber;
    private ModuleType type;
    private String cameraVersion;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getSerialCameraNumber() {
        return serialCameraNumber;
    }

    public void setSerialCameraNumber(String serialCameraNumber) {
        this.serialCameraNumber = serialCameraNumber;
    }

    public ModuleType getType() {
        return type;
    }

    public void setType(ModuleType type) {
        this.type = type;
    }

    public void setCameraVersion(String cameraVersion) {
        this.cameraVersion = cameraVersion;
    }
}
