/*
 * Background task that form-encodes a parameter map, POSTs it to a URL and reports the outcome to
 * its PostSender. The connection is kept in the sender's shared connection field so the sender's
 * timeout task can disconnect it. When a response code arrives, an IndexedRunnable built with the
 * sender and a result code is passed to BrowserUtils.runIfAlive for the sender's activity.
 * IOExceptions are dropped here, leaving the sender's timeout to report the failure.
 */
package app.util2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import app.ui.constants.Constants;
import timber.log.Timber;

public class PostRequest implements Runnable {
    public final PostSender owner;
    public final Map params;
    public final String url;

    public PostRequest(PostSender owner, Map map, String url) {
        this.owner = owner;
        this.params = map;
        this.url = url;
    }
    public final void run() {
        PostSender owner = this.owner;
        Map _params = this.params;
        String _url = this.url;
        StringBuffer buffer = new StringBuffer();
        try {
            // Each entry becomes key=value&, with key and value UTF-8 URL-encoded; for example {q:
            // "a b"} gives q=a+b&.
            Iterator<Map.Entry<String, String>> it = _params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                buffer.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                        .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                        .append("&");
            }
            // Removes the trailing &. On an empty map the buffer is empty, deleteCharAt(-1)
            // throws, and the catch below absorbs it, so an empty body is sent.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body bytes are computed before the connection opens so that Content-Length matches
        // them exactly.
        byte[] data = buffer.toString().getBytes(Constants.utf8);
        try {
            owner.connection = (HttpURLConnection)(new URL(_url)).openConnection();
            // Only the connect phase is bounded here; the sender's retry task limits the overall
            // wait.
            owner.connection.setConnectTimeout(3000);
            owner.connection.setDoInput(true);
            owner.connection.setDoOutput(true);
            owner.connection.setRequestMethod("POST");
            owner.connection.setUseCaches(false);
            owner.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            owner.connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            owner.connection.getOutputStream().write(data);
            int result = owner.connection.getResponseCode();
            Timber.d("Response: %d", new Object[]{Integer.valueOf(result)});
            // 0 reports HTTP 200 to the sender and 1 reports any other status.
            BrowserUtils.runIfAlive(owner.activity, new IndexedRunnable(owner, result==200 ? 0 : 1));
        } catch (IOException e) {
            // the progress timeout in PostSender reports the failure
        } finally {
            // Disconnects whatever connection the sender currently holds, on success and on
            // failure alike.
            if(owner.connection !=null) {
                owner.connection.disconnect();
            }
        }
    }
}
