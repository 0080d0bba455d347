/*
 * Reports the HD98 module type and returns null from initPirSettingsModel, so this camera has no
 * motion sensor settings. The constructor passes every field to CameraFromSwanModel unchanged.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * HD98 camera; no motion sensor settings are known for it.
 */
public class Hd98Model extends CameraFromSwanModel {

    public Hd98Model(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        super(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HD98;
    }

    @Override
    PirSettingsModel initPirSettingsModel() {
        return null;
    }
}
