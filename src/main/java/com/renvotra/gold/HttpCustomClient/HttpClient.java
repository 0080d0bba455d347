package com.renvotra.gold.HttpCustomClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest over HttpURLConnection and reads the whole reply into an HttpResponse.
 */
public class HttpClient {
    private int socketTimeout;
    private int readTimeout;
    private HttpURLConnection connection;
    private byte[] lastBody;

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        connection = (HttpURLConnection) request.url.openConnection();
        connection.setConnectTimeout(socketTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(request.method);
        for (HeaderObject header : request.getHeaders()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        HttpResponse response = new HttpResponse();
        try {
            if (request instanceof HttpPost) {
                HttpPost post = (HttpPost) request;
                byte[] body = post.needToBeBytes() ? post.getBodyArrayForPost()
                        : post.getBodyForPost() != null ? post.getBodyForPost().getBytes(StandardCharsets.UTF_8) : null;
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
            }
            response.setResultCode(connection.getResponseCode());
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    response.getHeaders().add(new HeaderObject(header.getKey(), value));
                }
            }
        }
        InputStream in = response.getResultCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        lastBody = in != null ? readAll(in) : new byte[0];
        response.setContent(new ByteArrayInputStream(lastBody));
        return response;
    }

    /**
     * The body of the last reply as text.
     */
    public String handleResponse() {
        return lastBody != null ? new String(lastBody, StandardCharsets.UTF_8) : null;
    }

    public void shutdown() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
