/*
 * Wraps one HTTP call in a Volley request and reports its outcome to a single ResponseListener. A
 * caller sets the method, URL, body and listener, then calls execute. execute adds the Volley
 * request built by getRequest to one RequestQueue that all instances share. That request reads
 * headers, body and content type back from this object when it is sent, so a subclass changes the
 * wire format by overriding getHeaders, getBody, getBodyContentType or handleResponse. The success
 * path and the error path both end in deliverResponse, which wraps status, message, body text,
 * HTTP code and headers in a Response.
 */
package com.renvotra.gold.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request sent through Volley. The reply reaches the ResponseListener as a Response:
 * status 1 when the server answered with a success code, 0 on any failure (resultCode -1 when no
 * reply came at all).
 */
public class BasicRequest {
    /**
     * Response.isSuccess only tests for inequality with this value, so any other status reads as
     * success.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * The HTTP methods, with Volley's numbers.
     */
    public interface Method {
        /**
         * Each constant equals Volley's own number, so a value passes straight to the Request
         * constructor.
         */
        int GET = Request.Method.GET;
        int POST = Request.Method.POST;
        int PUT = Request.Method.PUT;
        int DELETE = Request.Method.DELETE;
        int PATCH = Request.Method.PATCH;
    }

    protected int mRequestType = Request.Method.GET;
    protected String mUrl;
    protected String mPostBody;
    protected ResponseListener mResponseListener;
    protected Object mTag;
    /**
     * Milliseconds. It is the per-attempt timeout of the retry policy, and PdxHurlStack reads it
     * back through getTimeoutMs for both connect and read.
     */
    protected int timeout = 10000;
    /**
     * With zero retries, a timed-out or failed attempt goes straight to the error listener.
     */
    protected int retries = 0;
    /**
     * Created on first use and kept for the life of the process; only the synchronized getQueue
     * creates it.
     */
    private static RequestQueue sQueue;

    public BasicRequest() {
    }

    public BasicRequest(int requestType, String url, String postBody, ResponseListener responseListener) {
        mRequestType = requestType;
        mUrl = url;
        mPostBody = postBody;
        mResponseListener = responseListener;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setBaseUrl(String url) {
        mUrl = url;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Returns this for chaining. The new value only affects requests that getRequest builds
     * afterwards.
     */
    public BasicRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ResponseListener getResponseListener() {
        return mResponseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    /**
     * The body as JSON: the post body set by a request... method, or an empty object.
     */
    public JSONObject getJSONBody() {
        // An empty or unparsable post body yields an empty object, never null, so subclasses can
        // always add their keys to the result.
        if (mPostBody != null && !mPostBody.isEmpty()) {
            try {
                return new JSONObject(mPostBody);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    public byte[] getBody() {
        // Null means no body at all, and PdxHurlStack then writes no output.
        return mPostBody != null ? mPostBody.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * Turns the raw reply into the text handed to the listener as Response.data.
     */
    public String handleResponse(NetworkResponse networkResponse) {
        // Decodes with the charset named in Content-Type, falling back to UTF-8; for example
        // "text/plain; charset=ISO-8859-1" decodes as Latin-1. An unknown charset name makes
        // Charset.forName throw, and both callers catch that.
        return new String(networkResponse.data, java.nio.charset.Charset.forName(HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8")));
    }

    public void execute(Context context) {
        RequestQueue queue = getQueue(context);
        queue.add(getRequest());
    }

    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            // The application context is used so the shared queue does not keep the passed
            // Activity or other context alive.
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    /**
     * The Volley request that carries this one: method, URL, headers and body come from here, and
     * its reply or error comes back through deliverResponse.
     */
    public Request<String> getRequest() {
        // Each call builds a fresh Volley request from the current fields.
        Request<String> request = new Request<String>(mRequestType, mUrl, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no reply arrived, such as on a timeout or a refused
                // connection. resultCode then becomes -1 and headers null, and Response replaces a
                // null map with an empty one.
                NetworkResponse networkResponse = error.networkResponse;
                String data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // A body that cannot be decoded leaves data null, and the error is still
                        // delivered.
                        data = handleResponse(networkResponse);
                    } catch (Exception ignored) {
                    }
                }
                deliverResponse(STATUS_FAILED, error.getMessage() != null ? error.getMessage() : error.toString(), data,
                        networkResponse != null ? networkResponse.statusCode : -1,
                        networkResponse != null ? networkResponse.headers : null);
            }
        }) {
            NetworkResponse mNetworkResponse;

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // Kept because Volley's deliverResponse receives only the parsed string. Volley
                // calls parseNetworkResponse first, so the field is set before deliverResponse
                // reads it.
                mNetworkResponse = response;
                try {
                    return com.android.volley.Response.success(handleResponse(response), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A decoding failure becomes an error, which Volley routes to the error
                    // listener instead of deliverResponse.
                    return com.android.volley.Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(String response) {
                BasicRequest.this.deliverResponse(STATUS_SUCCESS, null, response, mNetworkResponse.statusCode, mNetworkResponse.headers);
            }

            // These overrides forward to this object when the request is sent, so a subclass's
            // overrides of the same methods reach the wire.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return BasicRequest.this.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return BasicRequest.this.getBody();
            }

            @Override
            public String getBodyContentType() {
                return BasicRequest.this.getBodyContentType();
            }
        };
        // Caching is off, so every call reaches the server and no reply is served from Volley's
        // cache.
        request.setShouldCache(false);
        request.setTag(mTag);
        // Each attempt waits timeout ms, and there are retries extra attempts; the default backoff
        // multiplier grows the timeout between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    void deliverResponse(int status, String message, String data, int resultCode, Map<String, String> headers) {
        // Without a listener the outcome is dropped.
        if (mResponseListener != null) {
            mResponseListener.onResponse(new Response(status, message, data, resultCode, headers));
        }
    }

    public static class Response {
        /**
         * The defaults describe a failure with no reply, for the no-argument constructor.
         */
        public int status = STATUS_FAILED;
        public String message;
        public String data;
        public int resultCode = -1;
        public Map<String, String> headers = new HashMap<>();

        public Response() {
        }

        public Response(int status, String message, String data, int resultCode, Map<String, String> headers) {
            this.status = status;
            this.message = message;
            this.data = data;
            this.resultCode = resultCode;
            // A null map keeps the empty default, so getHeader never iterates a null map.
            if (headers != null) {
                this.headers = headers;
            }
        }

        public boolean isSuccess() {
            return status != STATUS_FAILED;
        }

        public String getHeader(String name) {
            // A linear, case-insensitive scan: "result-code" finds a "Result-Code" header. Null
            // keys are skipped, and among names that differ only in case, the first one iterated
            // wins.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return null;
        }

        /** The reply's body, as the callers read it. */
        @Override
        public String toString() {
            // May be null, for example when an error reply had no body.
            return data;
        }
    }

    public interface ResponseListener {
        void onResponse(Response response);
    }
}
