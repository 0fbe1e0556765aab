/*
 * Applies a download's outcome to its stored task record and saves it. On code 1 the file may be
 * moved to a new URI built from the task's path, name and MIME type; the final file is then shared
 * and the status set to 100. On code 2 the status becomes 200, and any error description is copied
 * into the remark. Every outcome ends with an update to the download store.
 */
package app.browser2;

import android.net.Uri;

import app.download2.DownloadError;
import app.download2.DownloadResult;
import app.util2.BrowserUtils;
import download.store.model.DownloadTask;
import io.reactivex.rxjava3.functions.Consumer;

public class ResolveResultConsumer implements Consumer {
	public final BrowserFragment browser;
	public final String url;
	public final DownloadTask request;
	public ResolveResultConsumer(BrowserFragment browser, String url, DownloadTask request) {
		this.browser = browser;
		this.url = url;
		this.request = request;
	}
	@Override
	public final void accept(Object obj) {
		DownloadResult downloadResult = (DownloadResult) obj;
        int code = downloadResult.code;
		boolean success = code == 1;
        Uri fileUri = null;
		if (success) {
			// A new location is built only when the task's name differs from the URL.
			if (!url.equals(request.name)) {
				Uri uri = BrowserUtils.createDownloadUri(browser.requireContext(), request.path, request.name, request.mimeType);
                // The new URI is kept only when it was created and the rename succeeded. In every
                // other case fileUri stays null and the task's existing URI is used below.
                if (uri == null || BrowserUtils.renameUri(browser.requireContext(), request.fileUri, uri)) {
                    fileUri = uri;
                }
			}
			Uri uri2 = fileUri;
			if (uri2 == null) {
				uri2 = request.fileUri;
			}
			request.setFileUri(uri2);
			BrowserUtils.shareFile(browser.requireContext(), uri2, request.mimeType);
			request.status = 100;

		} else {
			// Codes other than 1 and 2 change no field, but the record is still saved.
			if (code == 2) {
				request.status = 200;
				DownloadError downloadError = downloadResult.error;
				if (downloadError != null) {
					request.remark = downloadError.getDescription();
				}
			}
		}
		browser.downloadDb.store.update(request);
	}
}
