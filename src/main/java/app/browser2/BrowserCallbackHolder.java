/*
 * Keeps a BrowserFragment reference so the object can serve as a GesturePager page-change
 * listener. It declares no methods of its own.
 */
package app.browser2;

import app.pager.GesturePager;

public class BrowserCallbackHolder implements GesturePager.PageChangeListener {
	public final BrowserFragment browser;
	public BrowserCallbackHolder(BrowserFragment browser) {
		this.browser = browser;
	}

}
