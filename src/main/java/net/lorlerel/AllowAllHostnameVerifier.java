/*
 * Hostname checks that pass every call to the platform's default HTTPS hostname verifier, while
 * toString reports the name ALLOW_ALL.
 */
package net.lorlerel;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final String toString() {   return "ALLOW_ALL";   }
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
