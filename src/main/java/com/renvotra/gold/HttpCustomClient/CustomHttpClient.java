/*
 * Apache DefaultHttpClient whose "https" scheme on port 443 uses the default SSLSocketFactory with
 * CustomHostnameVerifier deciding hostname matches. A static helper looks up a reply header by
 * name.
 */
package com.renvotra.gold.HttpCustomClient;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {

    public  CustomHttpClient() {

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        // getSocketFactory returns a shared default instance, so this verifier also applies to
        // other users of that factory.
        sf.setHostnameVerifier(new CustomHostnameVerifier());
            Scheme https = new Scheme("https", sf, 443);


            // Registering under the name "https" replaces the default https scheme for this
            // client.
            getConnectionManager().getSchemeRegistry().register(https);

    }

    /**
     * The first header of the reply with this name (case ignored), or null.
     */
    public static HeaderObject getHeaderByName(String name, HttpResponse response) {
        for (HeaderObject header : response.getHeaders()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }
}
