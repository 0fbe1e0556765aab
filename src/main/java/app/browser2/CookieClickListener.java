/*
 * Captures a URL, a cookie manager, a domain and a path at construction. On click it passes them
 * unchanged to BrowserFragment.showCookies.
 */
package app.browser2;

import android.view.View;
import android.webkit.CookieManager;

public class CookieClickListener implements View.OnClickListener {
	public final BrowserFragment browser;
	public final String domain;
	public final String url;
	public final String path;
	public final CookieManager cookieManager;
	/**
	 * The values are fixed when the listener is built, so every click shows the same domain and
	 * path.
	 */
	public CookieClickListener(BrowserFragment browser, String url, CookieManager cookieManager, String domain, String path) {
		this.browser = browser;
		this.url = url;
		this.cookieManager = cookieManager;
		this.domain = domain;
		this.path = path;
	}
	@Override
	public final void onClick(View view) {
		browser.showCookies(url, cookieManager, domain, path);
	}
}
