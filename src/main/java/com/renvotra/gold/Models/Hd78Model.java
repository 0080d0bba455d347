/*
 * Gives this camera the HD78 module type and a PirSettingsModelHd78 as its motion sensor settings.
 * The constructor passes every connection field to CameraFromSwanModel unchanged.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * HD78 camera (serials e1...).
 */
public class Hd78Model extends CameraFromSwanModel {

    public Hd78Model(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        super(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HD78;
    }

    @Override
    PirSettingsModel initPirSettingsModel() {
        return new PirSettingsModelHd78();
    }
}
