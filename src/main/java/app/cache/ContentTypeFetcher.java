/*
 * Finds a URL's content type for an Observable. It opens a connection with the given headers,
 * applies the method only for POST on http or https, reads the Content-Type header, and emits one
 * string before completing. Failures fall back to a guess from the URL's file name, and an unknown
 * type is emitted as an empty string rather than null.
 */
package app.cache;

import android.os.StrictMode;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ContentTypeFetcher implements ObservableOnSubscribe<String> {
    public final String method;
    public final Map<String, String> headers;
    public final String url;

    public ContentTypeFetcher(LoadState state, String url, String method, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        String contentType;
        // StrictMode is relaxed because the connection runs on the subscribing thread; the finally
        // block restores the saved policy even when the request throws.
        StrictMode.ThreadPolicy original = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(newPolicy);
        URLConnection connection = null;
        try {
            URL requestUrl = new URL(this.url);
            connection = requestUrl.openConnection();
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            // Other methods keep the connection's default, which for HttpURLConnection is GET.
            if (this.method.toUpperCase(Locale.ROOT).equals("POST")) {
                if (connection.getURL().getProtocol().toUpperCase(Locale.ROOT).equals("HTTPS")) {
                    HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
                    secureConnection.setRequestMethod(this.method);
                } else if (connection.getURL().getProtocol().toUpperCase(Locale.ROOT).equals("HTTP")) {
                    ((HttpURLConnection) connection).setRequestMethod(this.method);
                }
            }
            // getContentType performs the request; a null result or any exception before it leaves
            // the type null for the name-based guess.
            contentType = connection.getContentType();
        } catch (Exception e) {
            contentType = null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            StrictMode.setThreadPolicy(original);
        }
        if (contentType == null) {
            try {
                contentType = URLConnection.guessContentTypeFromName(this.url);
            } catch (Exception e2) {
            }
        }
        emitter.onNext(contentType == null ? "" : contentType);
        emitter.onComplete();
    }
}
