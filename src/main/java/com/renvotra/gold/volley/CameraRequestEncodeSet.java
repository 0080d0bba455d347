/*
 * Sends a camera encode-settings update to the "/app/camctl/set" path, with the TuningEncode's
 * JSON as the body.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Models.TuningEncode;

import org.json.JSONObject;

public class CameraRequestEncodeSet extends BasicCameraRequest {
    TuningEncode mEncode;

    public CameraRequestEncodeSet(String hostname, String port, String sessionKey, String userId, TuningEncode encode, ResponseListener listener) {
        super(hostname, port, "/app/camctl/set", sessionKey, userId, listener);
        mEncode = encode;
    }

    @Override
    public JSONObject getJSONBody() {
        // The body holds only the encode fields and not super.getJSONBody(); a null encode sends
        // an empty JSON object.
        if (mEncode != null) {
            return mEncode.toJSON();
        }
        return new JSONObject();
    }
}
