/*
 * Sends an encrypted keep-alive for the camera session with an empty JSON object as the body. The
 * reply is judged only by its Result-Message header, not by a decrypted body. Success yields a
 * response object, and anything else becomes an error for the error listener.
 */
package com.renvotra.gold.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

public class CameraRequestKeepAlive extends CameraRequestNewFullEncryptionBaseString<CameraRequestKeepAlive.CameraRequestKeepAliveResponse> {

    public CameraRequestKeepAlive(String IP, int port, String sessionKey, String sessionId, Response.ErrorListener errorListener,
                                  Response.Listener<CameraRequestKeepAliveResponse> listener){
        super("http://" + IP + ":" + port + "/app/session/keepalive", sessionKey, sessionId, errorListener, listener);
        // getBody encrypts post.toString(), so a body must be set even though it carries no
        // fields.
        setPost(new JSONObject());
    }

    @Override
    protected Response<CameraRequestKeepAliveResponse> parseNetworkResponse(NetworkResponse response) {
        // Only the exact lowercase text success counts; Success or SUCCESS would be treated as an
        // error message.
        if (response.headers.containsKey("Result-Message") && (response.headers.get("Result-Message").equals("success"))) {
            CameraRequestKeepAliveResponse keepAliveResponse = new CameraRequestKeepAliveResponse();
            keepAliveResponse.success = true;
            return Response.<CameraRequestKeepAliveResponse>success(keepAliveResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        }else if (response.headers.containsKey("Result-Message")){
            // Any other Result-Message becomes the error's message text.
            return Response.<CameraRequestKeepAliveResponse>error(new VolleyError(response.headers.get("Result-Message")));
        }else {
            Log.w(TAG, "un expected error" + response.toString());
           // With no Result-Message header at all, the whole network response goes into the error.
           return Response.<CameraRequestKeepAliveResponse>error(new VolleyError(response));
        }
    }

    @Override
    protected void deliverResponse(CameraRequestKeepAliveResponse response) {
        // Uses the success listener kept by the string base class.
        listener.onResponse(response);
    }

    public static class CameraRequestKeepAliveResponse {
        /**
         * Package-private, so only code in this package can read the flag.
         */
        boolean success = false;

    }
}
