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
		String str = (String) obj;

		// Content urls become file uris when saved, otherwise stay as given; internal browser urls
		// are rebuilt by the tab; all others pass through.
		if (URLUtil.isContentUrl(str)) {
			String path = BrowserUtils.saveContentUrl(tab.browser.getContext(), str);
			str = path == null ? str : Uri.fromFile(new File(path)).toString();
		} else if (BrowserUtils.isBrowserUrl(str)) {
			Pair pair = BrowserUtils.parseInternalUrl(str);
			str = tab.buildInternalUrl((Integer) pair.first, (String) pair.second);
		}
		return new UrlSource(str);
	}
}
