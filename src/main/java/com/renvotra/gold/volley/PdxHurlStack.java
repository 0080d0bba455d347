/*
 * Runs each Volley request on an HttpURLConnection and returns the code, headers and body stream
 * as a Volley HttpResponse. It applies the request's timeout to connect and read, sets the method,
 * and sets the headers. It then writes the body whenever getBody returns bytes, whatever the
 * method. Finally it picks the input or error stream by status code.
 */
package com.renvotra.gold.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP stack over HttpURLConnection that sends the request body with every method that has one,
 * DELETE included (Volley's HurlStack drops the body of a DELETE).
 */
public class PdxHurlStack extends BaseHttpStack {
    /**
     * Indexed by Volley's Request.Method numbers, from GET 0 to PATCH 7, so the order of entries
     * matters.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // The current timeout of the request's retry policy, used for both connect and read.
        int timeout = request.getTimeoutMs();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // DEPRECATED_GET_OR_POST is -1 and would fall outside the table, so it is sent as GET.
        int method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST ? Request.Method.GET : request.getMethod();
        connection.setRequestMethod(METHODS[method]);
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Request headers are set after the additional ones, so for the same name the request's
        // value wins.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        int code;
        try {
            if (body != null) {
                connection.setDoOutput(true);
                // A Content-Type the request already set takes precedence over getBodyContentType.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            code = connection.getResponseCode();
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
        } catch (IOException e) {
            // The connection is closed only on failure; on success the body stream stays open for
            // Volley to read.
            connection.disconnect();
            throw e;
        }
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line has a null key and is skipped. A header with several values becomes
            // several Header entries.
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    headers.add(new Header(header.getKey(), value));
                }
            }
        }
        // For codes of 400 and up the body is on the error stream, and getInputStream would throw.
        InputStream content = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new HttpResponse(code, headers, connection.getContentLength(), content);
    }
}
