/*
 * Reports the HD89 module type but supplies a PirSettingsModelHd88 as its motion sensor settings,
 * the same as the HD88. The constructor passes every field to CameraFromSwanModel unchanged.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * HD89 camera (serials e3...), with the HD88 motion sensor.
 */
public class Hd89Model extends CameraFromSwanModel {

    public Hd89Model(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        super(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HD89;
    }

    @Override
    PirSettingsModel initPirSettingsModel() {
        return new PirSettingsModelHd88();
    }
}
