/*
 * Builds a keep-alive request for a camera model's stream at /app/stream/keepalive. It adds to the
 * base body an endpoint with the target address, port and quality, the channel "mobile", and an
 * open flag that is always true.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

public class CameraRequestStreamKeepAlive extends BasicCameraRequest {
    public static final int STATUS_SWITCH_TO_TCP = 1001;

        public int mQuality;
        public String mToAddress;
        public String mToPort;

    public CameraRequestStreamKeepAlive(CameraFromSwanModel camera,
                                        int quality,
                                        String toAddress,
                                        String toPort,
                                        ResponseListener listener){
        super(camera, "/app/stream/keepalive", listener);

        mQuality = quality;
        mToAddress = toAddress;
        mToPort = toPort;
    }




    @Override
    public JSONObject getJSONBody(){
        // The fields go onto the base body; a JSON error is swallowed and leaves whatever was
        // already put.
        JSONObject json = super.getJSONBody();

        try{
            JSONObject endPoint = new JSONObject();
            endPoint.put("Ip", mToAddress);
            endPoint.put("Port", UtilsKt.getInt(mToPort, -1));
            endPoint.put("Quality", mQuality);
            json.put("Endpoint", endPoint);

            json.put("ChannelIp", "mobile");
            json.put("Open", true);

        }catch(Exception e){
        }

        return json;
    }
}
