/*
 * Reuses HttpPost's body handling for DELETE by overwriting the method string after the parent
 * constructor has set it to POST.
 */
package com.renvotra.gold.HttpCustomClient;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpDelete extends HttpPost {

    public HttpDelete(URL url) {
        super(url);
        this.method = "DELETE";
    }

    public HttpDelete(String strUrl) throws MalformedURLException {
        super(strUrl);
        this.method = "DELETE";
    }
}
