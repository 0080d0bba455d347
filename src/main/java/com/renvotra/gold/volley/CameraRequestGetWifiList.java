/*
 * Requests the Wi-Fi networks the camera can see and reshapes the reply before delivery. The path
 * depends on whether the session is encrypted and, for encrypted sessions, on camera type and
 * firmware version. The raw reply maps network names to signal values. It is rewritten as a map
 * from name to Network object and then passed to the base delivery.
 */
package com.renvotra.gold.volley;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotra.gold.Models.Network;
import com.renvotra.gold.Models.VersionNumber;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CameraRequestGetWifiList extends BasicCameraRequest {

    /**
     * Camera type and version only decide which URL the constructor picks.
     */
    String mCameraType;
    String mCameraVersion;

    public CameraRequestGetWifiList(String ip, int port, String sessionId, String sessionKey,
                                    String cameraType, String cameraVersion, ResponseListener listener) {
        super(ip, port, "/app/wifilist"
                + (isEncrypted(sessionId, sessionKey) ? "" : "-unencrypted") + "/get",
                sessionId, sessionKey, listener);
        // These must be assigned before isNewApi runs below, since it reads them.
        mCameraType = cameraType;
        mCameraVersion = cameraVersion;
        // Encrypted sessions on newer cameras switch to the -encrypted path, replacing the URL the
        // base constructor built.
        if (isEncrypted() && isNewApi()){
            mUrl = "http://" + ip + ":" + String.valueOf(port) + "/app/wifilist-encrypted/get";
        }
    }

    private boolean isNewApi() {
        if (mCameraType == null || mCameraVersion == null){
            return false;
        }
        // hd78 qualifies when VersionNumber.compare puts its version at or above 2.2.6, and hd88
        // qualifies at any version. Other types, or a null type or version, return false.
        if (mCameraType.equalsIgnoreCase("hd78") && VersionNumber.compare(mCameraVersion, "2.2.6") >= 0){
            return true;
        }
        if (mCameraType.equalsIgnoreCase("hd88")){
            return true;
        }
        return false;
    }

    @Override
    void deliverResponse(int status, String error, String data, int resultCode, Map<String,String> headers) {
        // Only successful replies (status 1) with data are reshaped. For example, {"Home":-40}
        // becomes a map whose Home entry is a Network with name Home and strength -40.
        if (status == 1 && data != null){
            try {
                Gson gson = new Gson();
                Type signalMapType = new TypeToken<HashMap<String,Integer>>() {}.getType();
                Type networkDataType = new TypeToken<HashMap<String,Network>>() {}.getType();

                HashMap<String, Integer> signalsMap = gson.fromJson(data, signalMapType);
                HashMap<String, Network> networkMap = new HashMap<>();
                if (signalsMap != null){
                    for (String key : signalsMap.keySet()){
                        Integer signal = signalsMap.get(key);
                        Network network = new Network();
                        network.name = key;
                        network.strength = signal;

                        networkMap.put(network.name, network);
                    }
                    // data is replaced only when parsing produced a map; a null parse result
                    // leaves the original text.
                    data = gson.toJson(networkMap, networkDataType);
                }
            } catch (Exception e){}
        }
        // A parse error leaves data as received, and the base delivery runs in every case.
        super.deliverResponse(status, error, data, resultCode, headers);
    }
}
