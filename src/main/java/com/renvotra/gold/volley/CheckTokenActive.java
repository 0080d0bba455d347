/*
 * Volley request that decodes the whole response body as a string with the platform's default
 * charset and hands it to the string listener. Cache headers are parsed from the response.
 */
package com.renvotra.gold.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class CheckTokenActive extends Request {

    private Response.Listener<Object> stringListener;

    public CheckTokenActive(int method, String url, Response.Listener<Object> stringListener, Response.ErrorListener listener) {
        super(method, url, listener);
        this.stringListener = stringListener;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String str = null;
        str = new String(response.data);
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        stringListener.onResponse(response);
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
