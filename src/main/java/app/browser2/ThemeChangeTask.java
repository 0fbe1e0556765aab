/*
 * Calls the page's changeTheme JavaScript function in the tab's current page. No callback is
 * given, so the result is discarded.
 */
package app.browser2;

import app.tabs.model.Tab;

public class ThemeChangeTask implements Runnable {
	public final Tab webView;
	public ThemeChangeTask(BlockerSession tab, Tab webView) {
		this.webView = webView;
	}
	@Override
	public final void run() {
		webView.getCurrentPage().evaluateJavascript("javascript:changeTheme()", null);
	}
}
