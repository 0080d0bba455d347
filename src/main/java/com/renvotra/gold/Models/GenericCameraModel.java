package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.ModuleType;

/**
 * camera of a model the app does not know (serials e4 to e7, unknown type names): handled as an HD78 without motion sensor settings.
 */
public class GenericCameraModel extends CameraFromSwanModel {

    public GenericCameraModel(String ipAddress, String httpPort, String zoneName, String cameraMacAddress, String connectionInterface) {
        super(ipAddress, httpPort, zoneName, cameraMacAddress, connectionInterface);
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HD78;
    }

    @Override
    PirSettingsModel initPirSettingsModel() {
        return null;
    }
}
