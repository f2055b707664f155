/*
 * Each instance looks up its own X509 trust manager when it is constructed and forwards all three
 * interface calls to it. A chain the platform rejects surfaces as the platform's
 * CertificateException.
 */
package com.quanorix.emswbe.activation.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// checks certificate chains with the platform's default trust manager
class TrustAllCertificatesManager implements X509TrustManager {

    /**
     * A failed lookup surfaces as an IllegalStateException thrown from this constructor.
     */
    TrustAllCertificatesManager(ActivationClient response) {
        this.response = response;
        this.platformTrustManager = createPlatformTrustManager();
    }

    final ActivationClient response;

    private final X509TrustManager platformTrustManager;

    private static X509TrustManager createPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used; if there is none, construction fails with
            // the message below.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

}
