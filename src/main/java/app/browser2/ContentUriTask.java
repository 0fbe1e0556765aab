/*
 * Copies a content URL's data to a local file through BrowserUtils.saveContentUrl. It then posts a
 * LoadUrlTask that loads that file's file URI into the tab.
 */
package app.browser2;

import android.net.Uri;

import java.io.File;

import app.util2.BrowserUtils;

public class ContentUriTask implements Runnable {
	public final BlockerSession tab;
	public final String url;
	public ContentUriTask(BlockerSession tab, String url) {
		this.tab = tab;
		this.url = url;
	}
	@Override
	public final void run() {
		String path = BrowserUtils.saveContentUrl(tab.browser.getContext(), url);
		// When saving fails the path is null and nothing is loaded, not even the original URL.
		if (path != null) {
			String uri = Uri.fromFile(new File(path)).toString();
			tab.browser.postTask(new LoadUrlTask(tab, uri));
		}
	}
}
