/*
 * Checks server certificate chains in two steps. The chain's first certificate must be within its
 * validity dates, and then the whole chain must pass the platform's default X509 trust manager
 * under the same auth type. A null or empty chain is rejected with IllegalArgumentException rather
 * than CertificateException.
 */
package net.selladex;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ValidatingTrustManager implements X509TrustManager {
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        if (x509Certificates == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        } else if (x509Certificates.length > 0) {
            try {
                // checkValidity compares the current time with the certificate's validity period,
                // and any failure is reported as a single CertificateException.
                x509Certificates[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
            // The chain must also be trusted by the platform trust store.
            defaultTrustManager().checkServerTrusted(x509Certificates, authType);
        } else {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }
    }

    /**
     * Builds a new factory on every call. Calling init with a null KeyStore loads the system
     * default trust store, and the first X509TrustManager it offers is used. Setup failures and a
     * missing X509 manager both surface as CertificateException.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
