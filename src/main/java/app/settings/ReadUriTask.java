/*
 * Reads the document at a Uri as text and applies it as JSON settings through
 * BrowserUtils.applyJsonSettings, returning that call's result. A stream that cannot be opened, or
 * a read error, returns Boolean.FALSE instead. The presenter's host must be a
 * SettingsFragment2.Host, because its fragment supplies the page info.
 */
package app.settings;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import app.browser2.SessionHolder;
import app.net.PageHtml;
import app.util.AppUtils;
import app.util2.BrowserUtils;

public class ReadUriTask implements Callable {
   public final GeneralSettingsPresenter owner;

   public final Uri uri;

   public ReadUriTask(GeneralSettingsPresenter generalSettingsPresenter, Uri uri) {
      this.owner = generalSettingsPresenter;
      this.uri = uri;
   }

   @Override // java.util.concurrent.Callable
   public final Object call() {
      GeneralSettingsPresenter generalSettingsPresenter = this.owner;
      Uri uri = this.uri;
      InputStream openUriStream =
            BrowserUtils.openUriStream(generalSettingsPresenter.getContext(), uri);
      if (openUriStream == null) {
         return Boolean.FALSE;
      }
      StringBuilder sb = new StringBuilder();
      try {
         BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openUriStream));
         String line;
         while (true) {
            line = bufferedReader.readLine();
            if (line == null) {
               break;
            }
            // readLine drops line breaks, so lines are joined directly: "{"a":" followed by "1}"
            // becomes "{"a":1}".
            sb.append(line);
         }
         bufferedReader.close();
      } catch (Exception e) {
         e.printStackTrace();
         return Boolean.FALSE;
      } finally {
         // Runs on success and on failure alike, so the stream is closed before any return from
         // the try.
         AppUtils.closeQuietly(openUriStream);
      }
      return BrowserUtils.applyJsonSettings(
            generalSettingsPresenter.getSettings(), PageHtml.getBookmarkStore(),
            ((SettingsFragment2.Host) generalSettingsPresenter.host).fragment.pageInfo,
            SessionHolder.getSession(),
            sb.toString());
   }
}
