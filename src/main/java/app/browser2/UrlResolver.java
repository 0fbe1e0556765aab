/*
 * Maps a URL string to a UrlSource after normalising two kinds of URL. Content URLs are copied to
 * a local file and replaced by that file's URI. Internal browser URLs are rebuilt by the session
 * from their parsed number and text. Any other URL passes through unchanged.
 */
package app.browser2;

import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;

import app.tabs.model.UrlSource;
import app.util2.BrowserUtils;
import androidx.core.util.Pair;
import io.reactivex.rxjava3.functions.Function;

public class UrlResolver implements Function {
	public final BlockerSession tab;
	public UrlResolver(BlockerSession tab) {
		this.tab = tab;
	}

	@Override
	public final Object apply(Object obj) {
		String url = (String) obj;

		if (URLUtil.isContentUrl(url)) {
			String path = BrowserUtils.saveContentUrl(tab.browser.getContext(), url);
			// If the copy fails the original content URL is kept, whereas ContentUriTask loads
			// nothing in that case.
			url = path == null ? url : Uri.fromFile(new File(path)).toString();
		} else if (BrowserUtils.isBrowserUrl(url)) {
			Pair pair = BrowserUtils.parseInternalUrl(url);
			url = tab.buildInternalUrl((Integer) pair.first, (String) pair.second);
		}
		return new UrlSource(url);
	}
}
