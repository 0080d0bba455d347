/*
 * Sends the network chosen for the camera to /app/wifi/set or /app/wifi-unencrypted/set, depending
 * on isEncrypted. Ssid, Security and Password in the body come from the given Network.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.Network;

import org.json.JSONObject;

/**
 * Joins the camera to a Wi-Fi network: the twin of CameraRequestGetWifiList, on the same paths.
 */
public class CameraRequestSetWifi extends BasicCameraRequest {
    Network mNetwork;

    public CameraRequestSetWifi(String ip, String port, String sessionId, String sessionKey,
                                String cameraType, String cameraVersion, Network network, ResponseListener listener) {
        super(ip, port, "/app/wifi" + (isEncrypted(sessionId, sessionKey) ? "" : "-unencrypted") + "/set",
                sessionId, sessionKey, listener);
        mNetwork = network;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        try {
            // These are top-level keys. JSONObject.put with a null value removes the key, and a
            // null mNetwork throws here; the catch below then returns the super body without these
            // keys.
            json.put("Ssid", mNetwork.name);
            json.put("Security", mNetwork.security);
            json.put("Password", mNetwork.password);
        } catch (Exception e) {
        }
        return json;
    }
}
