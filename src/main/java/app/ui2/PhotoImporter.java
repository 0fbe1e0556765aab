/*
 * Runs on the io scheduler after an image pick. It copies the picked content to cache.png in the
 * icon directory, then renames that file after the host of the URL currently typed in codeInput.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Function;

import android.net.Uri;

import java.io.File;

import app.intent.contract.Optional;
import app.url.UrlUtils;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;

public class PhotoImporter
    implements Function
{

  public final ItemEditFragment fragment;

  public PhotoImporter(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final Object apply(final Object o)
  {
    Uri uri = (Uri) o;
    boolean success;
    ItemEditFragment fragment = this.fragment;
    String code;
    String updatedCode;
    String textFilePath =
        BrowserUtils.copyUriToFile(fragment.requireContext(),
            uri, new File(fragment.cacheDir, "cache.png"));
    if (textFilePath != null && !textFilePath.isEmpty()) {
      // Uses the typed text rather than currentItem's URL, so an unsaved edit decides the icon
      // name.
      String url = fragment.codeInput
          .getText()
          .toString();
      code =
          UrlUtils.isValidUrl(url) ?
          UrlUtils.getHost(url)
          : "";
      // An invalid URL gives an empty host, and then the copied file is not renamed.
      if (!code.isEmpty()) {
        success = LocaleIconUtils.renameIconFile(
            fragment.cacheDir,
            textFilePath,
            code
        );
      } else {
        success = false;
      }
      updatedCode = code;
    } else {
      success = false;
      updatedCode = null;
    }
    // Only success sets saved and emits the host; each failure path emits an empty Optional.
    if (success) {
      fragment.saved = true;
      return Optional.ofNullable(updatedCode);
    }
    return Optional.ofNullable(null);
  }
}
