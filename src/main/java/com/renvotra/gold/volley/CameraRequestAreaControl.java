/*
 * Posts an area arm or disarm command to /app/areas/control through the full-encryption string
 * request base. The body holds the action code plus a bitmask with one bit per listed area.
 * Success is decided only from the Result-Message header, and the response body is not read.
 */
package com.renvotra.gold.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestAreaControl extends CameraRequestNewFullEncryptionBaseString<CameraRequestAreaControl.AreaControlResponse> {
    int action;
    ArrayList<Integer> areas;

    public CameraRequestAreaControl(String IP, int port, int action,ArrayList<Integer> areas, String SessionKey, String SessionId,
                                    Response.ErrorListener errorListener, Response.Listener<AreaControlResponse> listener) {
        super("http://" + IP + ":" + port + "/app/areas/control", SessionKey, SessionId, errorListener, listener);
        this.action = action;
        this.areas = areas;
    }

    @Override
    protected String parseStringForBody() throws FailToCrateJsonException {
        // Example: areas [0, 2] give 1<<0 + 1<<2 = 5; the bits are added, so a repeated area
        // number adds its value twice, and [1, 1] gives 4.
        int areasFlag = 0;
        int i = 0x0001;
        // one bit per area
        for (Integer area : areas) {
            areasFlag+=i<<area;
        }
        try {
            return  new JSONObject().put("Action", action)
                    .put("Areas",areasFlag).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new FailToCrateJsonException();
        }
    }

    @Override
    protected Response<AreaControlResponse> parseNetworkResponse(NetworkResponse response) {
        // Only the exact text "success" counts; any other Result-Message becomes the error text,
        // and a missing header wraps the whole response in the error.
        if(response.headers.containsKey("Result-Message") && response.headers.get("Result-Message").equals("success")){
            AreaControlResponse areaControlResponse = new AreaControlResponse();
            areaControlResponse.success = true;
            return Response.success(areaControlResponse, HttpHeaderParser.parseCacheHeaders(response));

        }else if(response.headers.containsKey("Result-Message")){
            return Response.error(new VolleyError(response.headers.get("Result-Message")));
        }else{
            Log.d(TAG,"un expected error"+response.toString());
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected void deliverResponse(AreaControlResponse response) {
        listener.onResponse(response);
    }

    public static class AreaControlResponse {
        boolean success = false;
    }

    /**
     * These values are the action codes 2 to 6; getValue returns the number a caller passes as
     * `action`.
     */
    public enum areaControlActions {
        FULL_ARM(2),
        STAY_ARM(3),
        INSTANT_ARM(4),
        FORCE_ARM(5),
        DISARM(6);
        private int value;
        areaControlActions(int value) {
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }
}
