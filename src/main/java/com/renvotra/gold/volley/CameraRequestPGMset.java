/*
 * Sends a single on/off command for one PGM to the camera's /app/pgm/set path. The constructor
 * builds the body {"Pgm":{"Id":id,"Control":c}} and passes it to setPost. parseNetworkResponse
 * judges the outcome from the Result-Message header alone, without reading the reply body. On
 * success it returns the posted JSON so the listener can tell which command succeeded.
 */
package com.renvotra.gold.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestPGMset extends CameraRequestNewFullEncryptionBaseString<CameraRequestPGMset.CameraRequestPGMsetResponse> {


    public CameraRequestPGMset(String ip, int port, String sessionKey,
                               String sessionId, int id, boolean onOrOff, Response.ErrorListener errorListener, Response.Listener<CameraRequestPGMsetResponse> listener) {
        super("http://" + ip + ":" + port + "/app/pgm/set", sessionKey, sessionId, errorListener, listener);
        JSONObject jo = new JSONObject();
        JSONObject pgm = new JSONObject();
        try {
            pgm.put("Id", id);

            // Control: 2 turns the PGM on, 3 turns it off
            if (onOrOff) {
                pgm.put("Control", 2);
            } else {
                pgm.put("Control", 3);
            }
            jo.put("Pgm", pgm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setPost(jo);
    }

    @Override
    protected Response<CameraRequestPGMsetResponse> parseNetworkResponse(NetworkResponse response) {

        if (response.headers.containsKey("Result-Message") && response.headers.get("Result-Message").equals("success")) {

            CameraRequestPGMsetResponse res = new CameraRequestPGMsetResponse();

            res.success = true;
            // post is the body stored by setPost in the constructor, echoed back because the reply
            // body is not parsed.
            res.post = post;

            return Response.success(res,
                    HttpHeaderParser.parseCacheHeaders(response));

        } else if (response.headers.containsKey("Result-Message")) {
            return Response.error(new VolleyError(response.headers.get("Result-Message")));
        } else {
            Log.w(TAG, "un expected error" + response.toString());
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected void deliverResponse(CameraRequestPGMsetResponse response) {
        listener.onResponse(response);
    }

    /**
     * success is false only by default; parseNetworkResponse creates this object only on the
     * success path, where it sets success to true.
     */
    public static class CameraRequestPGMsetResponse {

        public boolean success = false;
        public JSONObject post;
    }
}
