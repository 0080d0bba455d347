/*
 * Requests the camera's VOD permission over the fully encrypted channel. The constructor sets a
 * body with an empty VodPermission field, which the base class encrypts when Volley asks for the
 * body. The reply is decrypted with the session key and parsed into a JSON object. That object is
 * wrapped in GetVODEncryptedResponse and handed to the success listener.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestGetVODPermissionEncrypted extends CameraRequestNewFullEncryptionBaseString<CameraRequestGetVODPermissionEncrypted.GetVODEncryptedResponse> {

    private Response.Listener<GetVODEncryptedResponse> successListener;

    public CameraRequestGetVODPermissionEncrypted(String ip, int port, String sessionKey, String sessionId, Response.Listener<GetVODEncryptedResponse> successListener,
                                                  Response.ErrorListener errorListener) {
        // The base constructor takes the session key before the session id, the same order as this
        // constructor's parameters.
        super("http://" + ip + ":" + String.valueOf(port) + "/app/config/get", sessionKey, sessionId, errorListener, successListener);
        JSONObject object = new JSONObject();
        try {
            object.put("VodPermission", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body must be set before the request is sent, because getBody encrypts whatever post
        // holds.
        setPost(object);
        this.successListener = successListener;
    }

    @Override
    protected Response<GetVODEncryptedResponse> parseNetworkResponse(NetworkResponse response) {
        String decrypted = null;
        try {
            // Splits off the leading 16-byte IV and decrypts the rest. Any failure becomes a
            // ParseError for the error listener.
            decrypted = getStringResponseWithSession(response);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        GetVODEncryptedResponse getVODEncryptedResponse = new GetVODEncryptedResponse();
        try {
            // Decrypted text that is not a JSON object also becomes a ParseError.
            getVODEncryptedResponse.decryptedResponse = new JSONObject(decrypted);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        return Response.success(getVODEncryptedResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(GetVODEncryptedResponse response) {
        // Uses the listener stored here, which is the same one passed to the base class.
        successListener.onResponse(response);
    }

    /**
     * Holder for the decrypted JSON reply.
     */
    public static class GetVODEncryptedResponse {
        public JSONObject decryptedResponse;
    }

}
