/*
 * Request with method GET; the String constructor parses the URL first and throws
 * MalformedURLException if it is invalid.
 */
package com.renvotra.gold.HttpCustomClient;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpGet extends HttpRequest {

    public HttpGet(URL url) {
        super(url);
        this.method = "GET";
    }

    public HttpGet(String strUrl) throws MalformedURLException {
        super(new URL(strUrl));
        this.method = "GET";
    }
}
