/*
 * Volley request that fetches a camera's Wi-Fi list through /app/wifilist-encrypted/get, posting
 * an empty JSON object with the session key and id. parseNetworkResponse decrypts the reply with
 * getStringResponseWithSession and parses it into a JSONObject held by
 * SetWifiListEncryptedResponse. If either step fails, the result is a ParseError, which Volley
 * passes to the error listener. deliverResponse hands a parsed result to the success listener.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRequestWifiListEncrypted extends CameraRequestNewFullEncryptionBaseString<CameraRequestWifiListEncrypted.SetWifiListEncryptedResponse> {

    private Response.Listener<SetWifiListEncryptedResponse> successListener;
    public NetworkResponse networkResponse;

    /**
     * Wrapper that gives the listener the decrypted reply as a parsed JSON object.
     */
    public static class SetWifiListEncryptedResponse {
        public JSONObject decryptedResponse;
    }

    public CameraRequestWifiListEncrypted(String cameraAddress, int cameraPort,
                                          String sessionKey,
                                          String sessionId,
                                          Response.Listener<SetWifiListEncryptedResponse> successListener,
                                          Response.ErrorListener errorListener) {
        super("http://" + cameraAddress + ":" + cameraPort + "/app/wifilist-encrypted/get",
                sessionKey, sessionId, errorListener, successListener);
        setPost(new JSONObject());
        this.successListener = successListener;
    }

    @Override
    protected Response<SetWifiListEncryptedResponse> parseNetworkResponse(NetworkResponse response) {
        String responseJson = null;
        try {
            responseJson = getStringResponseWithSession(response);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        SetWifiListEncryptedResponse finalResponse = new SetWifiListEncryptedResponse();
        try {
            finalResponse.decryptedResponse = new JSONObject(responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        // Cache headers come from the raw response, so Volley's cache handling follows the
        // camera's headers.
        return Response.success(finalResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(SetWifiListEncryptedResponse response) {
        successListener.onResponse(response);
    }


}
