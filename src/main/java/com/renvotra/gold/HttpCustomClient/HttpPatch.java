/*
 * Reuses HttpPost's body handling for PATCH by overwriting the method string after the parent
 * constructor has set it to POST.
 */
package com.renvotra.gold.HttpCustomClient;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpPatch extends HttpPost {

    public HttpPatch(URL url) {
        super(url);
        this.method = "PATCH";
    }

    public HttpPatch(String strUrl) throws MalformedURLException {
        super(strUrl);
        this.method = "PATCH";
    }
}
