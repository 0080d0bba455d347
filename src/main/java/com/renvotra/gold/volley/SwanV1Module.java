/*
 * Sends requests to the v1 module endpoint; a new request is a POST, and requestUnregisterModule
 * turns it into a DELETE that carries the module's MAC in a JSON body and a Token header. execute
 * adds requests to one shared static queue.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvotra.gold.Constants.SwanInfo;

import java.util.Map;

import org.json.JSONObject;

public class SwanV1Module extends BasicRequest {
    String mToken;

    public SwanV1Module(ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getNewServerURL() + "/v1/module", null, responseListener);
    }

    /**
     * Changes this request and returns it for chaining; call it before execute, since getHeaders
     * and getJSONBody read what it sets.
     */
    public SwanV1Module requestUnregisterModule(String token, String mac) {
        mRequestType = Method.DELETE;
        mToken = token;
        try {
            // Create the JSON.
            JSONObject json = new JSONObject();
            json.put("mac", mac);
            mPostBody = json.toString();
        } catch (Exception ignored) {
        }
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        // Without a token, for example when requestUnregisterModule was never called, no Token
        // header is added.
        if (!TextUtils.isEmpty(mToken)) {
            superHeaders.put("Token", mToken);
        }
        return superHeaders;
    }

    @Override
    public JSONObject getJSONBody() {
        try {
            // Parses mPostBody back into an object; if it is null or not valid JSON, the exception
            // is caught and the base class body is returned instead.
            JSONObject mPostDataJSON = new JSONObject(mPostBody);
            return mPostDataJSON;
        } catch (Exception exception) {
            // Not convertible to JSON.
        }
        return super.getJSONBody();
    }

    private static RequestQueue sQueue;

    @Override
    public void execute(Context context) {
        // A single queue backed by PdxHurlStack is created and started once, then reused by
        // every call.
        RequestQueue queue;
        synchronized (SwanV1Module.class) {
            if (sQueue == null) {
                sQueue = Volley.newRequestQueue(context.getApplicationContext(), new PdxHurlStack());
                sQueue.start();
            }
            queue = sQueue;
        }

        queue.add(getRequest());
    }
}
