/*
 * Request with method POST that carries either a String body or a byte array body. Whichever
 * setter ran last decides what needToBeBytes reports, and a sender reads the matching getter;
 * setting one body does not clear the other field. It also exposes the inherited url for reading
 * and replacing.
 */
package com.renvotra.gold.HttpCustomClient;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpPost extends HttpRequest {

    /**
     * False until the byte array setter runs, and set back to false by the String setter.
     */
    private boolean needToBeBytes;
    protected String bodyForPost;
    protected byte[] bodyArrayForPost;

    public HttpPost(URL url) {
        super(url);
        this.method = "POST";
    }

    public HttpPost(String strUrl) throws MalformedURLException {
        super(new URL(strUrl));
        this.method = "POST";
    }

    public String getBodyForPost() {
        return bodyForPost;
    }

    public void setBodyForPost(String BodyForPost) {
        this.bodyForPost = BodyForPost;
        this.needToBeBytes = false;
    }

    public void setBodyForPost(byte[] BodyArrayForPost) {
        this.bodyArrayForPost = BodyArrayForPost;
        this.needToBeBytes = true;
    }

    public boolean needToBeBytes(){
        return this.needToBeBytes;
    }

    public byte[]getBodyArrayForPost(){
        return this.bodyArrayForPost;
    }

    public URL getUrl(){
        return this.url;
    }

    public void setUrl(URL newUrl){
        this.url = newUrl;
    }
}
