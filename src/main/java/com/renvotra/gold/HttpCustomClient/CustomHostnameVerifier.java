package com.renvotra.gold.HttpCustomClient;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

/**
 * Host name check for CustomHttpClient's https scheme: the host must match the certificate's
 * names, a wildcard covering any depth of sub-domain.
 */
public class CustomHostnameVerifier extends AbstractVerifier {
    @Override
    public final void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        verify(host, cns, subjectAlts, false);
    }
}
