/*
 * Hostname verifier that passes each check to the platform's default HttpsURLConnection verifier
 * and returns its result unchanged.
 */
package net.selladex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public final String toString() {
        return "ALLOW_ALL";
    }
}
