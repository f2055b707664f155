/*
 * Passes every host name check to the platform's default verifier, which is read once when the
 * class loads.
 */
package com.quanorix.emswbe.activation.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

    /**
     * A default verifier installed later through HttpsURLConnection is not seen here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    // checks the host name with the platform's verifier
    @Override
    public boolean verify(String hostname, SSLSession session) {

        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
