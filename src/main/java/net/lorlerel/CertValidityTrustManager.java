/*
 * Checks server certificates in two steps: the peer's validity dates first, then the whole chain
 * through the platform default X509 trust manager, which is looked up again on every call.
 */
package net.lorlerel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that verifies the validity period of the peer certificate
 * and then checks the chain against the platform's default trust store.
 */
public class CertValidityTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {   }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Null or empty chains raise IllegalArgumentException rather than CertificateException,
        // before any date check runs.
        if (chain == null)
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        if (chain.length <= 0)
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        // Only chain[0], the peer's own certificate, is date-checked here; any failure, whether
        // expired or not yet valid, becomes a CertificateException without its cause.
        try {   chain[0].checkValidity();   } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
        defaultTrustManager().checkServerTrusted(chain, authType);
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() { return null;   }

    /** Returns the platform's default X509 trust manager. */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // A null KeyStore makes the factory load the system default trust anchors; the first
            // X509TrustManager it yields is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) return (X509TrustManager) trustManager;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException("Certificate not valid or trusted.", e);
        }
        throw new CertificateException("Certificate not valid or trusted.");
    }
}
