package com.renvotra.gold.HttpCustomClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply read by HttpClient: status code, headers and the body as a stream.
 */
public class HttpResponse {
    private int resultCode;
    private final List<HeaderObject> headers = new ArrayList<>();
    private InputStream content;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<HeaderObject> getHeaders() {
        return headers;
    }

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }
}
