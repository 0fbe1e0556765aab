package net.lorlerel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * One HTTP request of the downloader. Each step goes to the callback: the request is prepared
 * before every connect, redirects are reported and followed here (up to MAX_REDIRECTS, across
 * http and https too), then the response or the failure is handed over. The connection is left
 * open after onResponse, so the callback (or whoever it hands the connection to) reads the body
 * and closes it.
 */
public class HttpRequest {
    public static final int MAX_REDIRECTS = 5;
    public static final int TIMEOUT_MILLIS = 30000;

    public interface HttpCallback {
        void prepareRequest(HttpURLConnection request);

        void onResponse(HttpURLConnection request, int code, String message);

        /** A redirect to targetUrl is about to be followed; sameHost tells whether the host stays. */
        void onRedirect(String targetUrl, boolean sameHost);

        void onFailure(Exception e);

        void onRedirectLimit();
    }

    public URL url;
    public HttpCallback callback;
    /**
     * Whether HttpURLConnection follows redirects by itself. When false, every hop is reported
     * through onRedirect.
     */
    public boolean followRedirects = true;

    public HttpRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public void execute() throws MalformedURLException, GeneralSecurityException {
        SSLContext tls = null;
        for (int redirects = 0; ; redirects++) {
            if (redirects > MAX_REDIRECTS) {
                callback.onRedirectLimit();
                return;
            }
            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException | ClassCastException e) {
                callback.onFailure(e);
                return;
            }
            if (connection instanceof HttpsURLConnection) {
                // The leaf certificate's dates are checked before the platform's chain check.
                if (tls == null) {
                    tls = SSLContext.getInstance("TLS");
                    tls.init(null, new TrustManager[]{new CertValidityTrustManager()}, null);
                }
                ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new AllowAllHostnameVerifier());
            }
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            callback.prepareRequest(connection);
            int code;
            String message;
            try {
                code = connection.getResponseCode();
                message = connection.getResponseMessage();
            } catch (IOException e) {
                connection.disconnect();
                callback.onFailure(e);
                return;
            }
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && code != HttpURLConnection.HTTP_NOT_MODIFIED && location != null) {
                connection.disconnect();
                URL target = new URL(url, location);
                callback.onRedirect(target.toString(), target.getHost().equalsIgnoreCase(url.getHost()));
                url = target;
                continue;
            }
            callback.onResponse(connection, code, message);
            return;
        }
    }
}
