package com.renvotra.gold.Managers;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {

    public  CustomHttpClient() {

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(new CustomHostnameVerifier());
            Scheme https = new Scheme("https", sf, 443);


            getConnectionManager().getSchemeRegistry().register(https);

    }
}
