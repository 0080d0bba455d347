/*
 * Gives this camera the HD88 module type and a PirSettingsModelHd88 as its motion sensor settings.
 * The constructor passes every connection field to CameraFromSwanModel unchanged.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * HD88 camera (serials e2...).
 */
public class Hd88Model extends CameraFromSwanModel {

    public Hd88Model(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        super(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HD88;
    }

    @Override
    PirSettingsModel initPirSettingsModel() {
        return new PirSettingsModelHd88();
    }
}
