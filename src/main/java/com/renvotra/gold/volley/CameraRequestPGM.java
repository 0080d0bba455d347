/*
 * Builds a request to the camera's /app/pgm/get path with an empty JSON object as its post body,
 * and turns a successful reply into a list of PGM models. parseNetworkResponse reads the
 * Result-Message header first. A value of "success" leads to decrypting the body with the base
 * class's session helper and reading each "Pgms" entry. Any other value becomes the error message,
 * and a missing header is logged and reported with the raw response. deliverResponse hands the
 * result to the listener held by the base class.
 */
package com.renvotra.gold.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renvotra.gold.Models.PgmFromCameraModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestPGM extends CameraRequestNewFullEncryptionBaseString<CameraRequestPGM.CameraRequestPgmResponse> {


    public CameraRequestPGM(String ip, int port, String sessionKey,
                            String sessionId, Response.ErrorListener errorListener, Response.Listener<CameraRequestPgmResponse> listener) {
        super("http://" + ip + ":" + port + "/app/pgm/get", sessionKey, sessionId, errorListener, listener);
        JSONObject jo = new JSONObject();
        setPost(jo);
    }

    @Override
    protected Response<CameraRequestPgmResponse> parseNetworkResponse(NetworkResponse response) {

        // The containsKey check runs before get, so a reply without the header falls through to
        // the last branch instead of calling equals on a missing value.
        if (response.headers.containsKey("Result-Message") && response.headers.get("Result-Message").equals("success")) {

            CameraRequestPgmResponse res = new CameraRequestPgmResponse();
            res.arrayOfPgmFromCameraModel = new ArrayList<>();

            try {
                String jsonString = getStringResponseWithSession(response);
                JSONObject jsonObject = new JSONObject(jsonString);

                // A body without a "Pgms" key is treated as a parse error rather than as an empty
                // list.
                if (!jsonObject.has("Pgms"))
                    return Response.error(new VolleyError("parse error"));

                // Each entry must carry Id, Label, Option and Status; one missing or mistyped
                // field throws JSONException and fails the whole response instead of skipping that
                // entry.
                for (int i = 0; i < jsonObject.getJSONArray("Pgms").length(); i++) {
                    PgmFromCameraModel p = new PgmFromCameraModel();
                    p.setId(jsonObject.getJSONArray("Pgms").getJSONObject(i).getInt("Id"));
                    p.setLabel(jsonObject.getJSONArray("Pgms").getJSONObject(i).getString("Label"));
                    p.setOption(jsonObject.getJSONArray("Pgms").getJSONObject(i).getBoolean("Option"));
                    p.setStatus(jsonObject.getJSONArray("Pgms").getJSONObject(i).getBoolean("Status"));
                    res.arrayOfPgmFromCameraModel.add(p);
                }

                // This is set only after every entry parsed, and it is the only path that returns
                // Response.success, so a delivered result always has success true.
                res.success = true;

            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e.getMessage()));
            }

            return Response.success(res,
                    HttpHeaderParser.parseCacheHeaders(response));

        } else if (response.headers.containsKey("Result-Message")) {
            // For example, a header value of "fail" yields VolleyError("fail").
            return Response.error(new VolleyError(response.headers.get("Result-Message")));
        } else {
            Log.w(TAG, "un expected error" + response.toString());
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected void deliverResponse(CameraRequestPgmResponse response) {
        listener.onResponse(response);
    }

    public static class CameraRequestPgmResponse {

        public boolean success = false;
        public ArrayList<PgmFromCameraModel> arrayOfPgmFromCameraModel;
    }
}
