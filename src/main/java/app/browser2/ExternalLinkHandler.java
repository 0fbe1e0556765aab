/*
 * Dialog callback that, whatever the result, asks BrowserFragment.openExternalLink to open the
 * stored URI for the stored DownloadInfo. Both values are fixed when the handler is created.
 */
package app.browser2;

import android.net.Uri;
import android.view.View;

import app.dialog.DialogBuilder;
import app.download3.DownloadInfo;

public class ExternalLinkHandler implements DialogBuilder.ResultCallback {
	public final BrowserFragment browser;
	public final DownloadInfo tab;
	public final Uri uri;
	public ExternalLinkHandler(BrowserFragment browser, DownloadInfo tab, Uri uri) {
		this.browser = browser;
		this.tab = tab;
		this.uri = uri;
	}
	@Override
	public final void onResult(View view, DialogBuilder.Result result) {
		browser.openExternalLink(tab, uri);
	}
}
