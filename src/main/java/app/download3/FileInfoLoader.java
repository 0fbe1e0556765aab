/*
 * Sends a HEAD request for the dialog's download URL, with the WebView cookies for that URL and
 * the URL itself as Referer. From the reply it fills task.info with the content length, the MIME
 * type, the Content-Disposition and a guessed file name. It returns that same info object after an
 * HTTP 200 reply, and null for any other status or any failure.
 */
package app.download3;

import android.os.Build;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import app.util.AppUtils;
import timber.log.Timber;

class FileInfoLoader implements Callable {

  private final DownloadDialog task;

  FileInfoLoader(DownloadDialog t) {
    task = t;
  }

  @Override
  public final Object call() {
    DownloadInfo result = null;
    HttpURLConnection connection = null;
    String url = null;
    try {
      url = task.info.url;
      connection = (HttpURLConnection) new URL(url).openConnection();
    }
    catch (Exception e) {
      try {
        e.printStackTrace();
      } catch (Exception fe) {
        fe.printStackTrace();
        return result;
      }
    }

    String contentType = null;
    String contentEncoding = null;
    boolean success = false;
    try {
      connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
      connection.setRequestProperty("Referer", url);
      connection.setRequestMethod("HEAD");

      connection.connect();
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        // getContentLengthLong exists only from API 24 (N), so older devices use the int form;
        // both return -1 when the server sends no length.
        task.info.contentLength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? connection.getContentLengthLong()
                : connection.getContentLength();

        contentType = connection.getContentType();

        // Parameters after ';' are cut off, so "text/html; charset=utf-8" becomes "text/html"; a
        // ';' at index 0 leaves the value unchanged.
        int delimiterIndex;
        if (contentType == null) {
          delimiterIndex = -1;
        } else {
          delimiterIndex = contentType.indexOf(';');
        }
        if (delimiterIndex > 0) contentType = contentType.substring(0, delimiterIndex);

        // A missing Content-Type keeps whatever mimeType the info already had, and a missing
        // Content-Disposition likewise keeps the old one.
        if (contentType != null) task.info.mimeType = contentType;

        contentEncoding = connection.getHeaderField("Content-Disposition");
        if (contentEncoding != null) {
          task.info.contentDisposition = contentEncoding;
        }

        String newName =
                AppUtils.guessFileName(url, task.info.contentDisposition, task.info.mimeType);
        Timber.d(
                "get file content length, url: %s, content disposition: %s, mime type: %s, new file name: %s",
                url, contentEncoding, contentType, newName);
        // A guessed name ending in .apk forces the Android package MIME type, whatever the server
        // sent.
        if (newName.endsWith(".apk")) {
          task.info.mimeType = "application/vnd.android.package-archive";
        }
        task.info.fileName = newName;
        success = true;
      }
    }
    catch (Exception e) {
      Timber.w(e);
    }

    // The connection is closed after both success and failure; if closing throws, null is returned
    // even after a 200 reply.
    try {
      connection.disconnect();
    }
    catch (Exception e) {
      e.printStackTrace();
      return result;
    }
    return success ? task.info : null;
  }
}
