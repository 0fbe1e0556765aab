package app.browser.webclient;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import pridelin.blink.R;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.mime.MimeTypes;
import app.webview.client.WebEventListener;

/**
 * Web client component that reacts to a page requesting an upload via
 * {@code <input type="file">} by launching the system file picker. The
 * {@link ValueCallback} is handed to the owning fragment, which answers it
 * with the picker result.
 */
public class FileChooserClient extends WebEventListener {

    public final FileChooserHost host;

    public FileChooserClient(FileChooserHost host) {
        this.host = host;
    }

    /**
     * Called by the web view when a page wants the user to pick a file.
     *
     * <p>Builds a chooser intent matching the accepted MIME types, launches
     * the system picker through the owning fragment, and returns
     * {@code true} to indicate that the callback will be answered asynchronously
     * once the result arrives.</p>
     *
     * @param view              the web view requesting the file
     * @param filePathCallback  callback to receive the chosen file URI(s)
     * @param fileChooserParams parameters describing accepted types and mode
     * @return {@code true} to indicate the request was handled
     */
    @Override
    public boolean onShowFileChooser(
            final BrowserWebView view,
            final ValueCallback<Uri[]> filePathCallback,
            final WebChromeClient.FileChooserParams fileChooserParams) {

        // setup the callback
        final BrowserFragment fragment = (BrowserFragment) this.host;
        // Stored before launching the picker so the fragment's result handling can answer this
        // callback.
        fragment.filePathCallback = filePathCallback;
        try {
            // Create File Chooser Intent
            Intent intent = fileChooserParams.createIntent();

            // turn file extensions into MIME types and count the usable entries
            String[] mimeTypes = fileChooserParams.getAcceptTypes();
            int fixedMimeTypesLength = 0;
            if (mimeTypes != null && mimeTypes.length != 0) {
                for (int i = 0, length = mimeTypes.length; i < length; i++) {
                    String mimeType = mimeTypes[i];
                    // A slash after the first character counts the entry as a MIME type. Anything
                    // else is tried as a file extension with an optional leading dot.
                    if (mimeType.indexOf('/') > 0) {
                        ++fixedMimeTypesLength;
                    } else {
                        if (mimeTypes[i].startsWith(".")) {
                            mimeType = mimeTypes[i].substring(1);
                        }
                        int extensionIndex = MimeTypes.indexOfExtension(mimeType);
                        if (extensionIndex >= 0) {
                            ++fixedMimeTypesLength;
                            // Overwrites the entry in place. The type follows its extension in
                            // EXTENSIONS_AND_TYPES.
                            mimeTypes[i] = MimeTypes.EXTENSIONS_AND_TYPES[extensionIndex + 1];
                        }
                    }
                }
            }
            // Several types are passed as EXTRA_MIME_TYPES only when every entry resolved. For
            // example, ".pdf" and "image/png" both count, 2 == 2. One unresolved entry or an
            // unknown single extension falls back to any type.
            if (mimeTypes.length > 1 && fixedMimeTypesLength == mimeTypes.length) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else if (mimeTypes.length == 1 && fixedMimeTypesLength > 0) {
                intent.setType(mimeTypes[0]);
            } else {
                intent.setType("*/*");
            }

            String title = (String) fileChooserParams.getTitle();

            if (TextUtils.isEmpty(title)) {
                title = fragment.getString(R.string.file_chooser_title);
            }

            intent = Intent.createChooser(intent, title);

            fragment.startActivityForResult(intent, 111);
        } catch (Exception ignored) {
        }

        // True tells the WebView that filePathCallback will be answered later by the fragment.
        return true;
    }

    /**
     * Marker interface implemented by the hosting fragment; it is accepted by
     * {@link FileChooserClient} but no methods are invoked on it directly.
     */
    public interface FileChooserHost {
    }
}
