package com.renvotra.gold.volley;

import org.json.JSONObject;

/**
 * Renames the camera: the name is kept in the Module section of its configuration.
 */
public class CameraRequestSetModuleName extends CameraRequestSetConfig {
    String mName;

    public CameraRequestSetModuleName(String address, String port, String sessionId, String sessionKey, String name, ResponseListener responseListener) {
        super(address, port, sessionId, sessionKey, responseListener);
        mName = name;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        try {
            json.put("Module", new JSONObject().put("Name", mName));
        } catch (Exception e) {
        }
        return json;
    }
}
