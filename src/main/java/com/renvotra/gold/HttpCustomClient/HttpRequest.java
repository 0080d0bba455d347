package com.renvotra.gold.HttpCustomClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A request for HttpClient: the URL, the HTTP method the subclass sets, and the headers to send.
 */
public class HttpRequest {
    protected URL url;
    protected String method;
    protected final List<HeaderObject> headers = new ArrayList<>();

    public HttpRequest(URL url) {
        this.url = url;
    }

    public void setHeader(String name, String value) {
        for (HeaderObject header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                headers.remove(header);
                break;
            }
        }
        headers.add(new HeaderObject(name, value));
    }

    public List<HeaderObject> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }
}
