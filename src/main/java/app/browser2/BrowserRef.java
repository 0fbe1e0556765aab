package app.browser2;

import app.browser.tab.BrowserWebView;
import app.tabs2.TabHostFragment;

/** The page a user-script menu was opened for, so its commands run in that page. */
public class BrowserRef implements TabHostFragment.Callback {
    public final BrowserFragment browser;
    public final BrowserWebView webView;

    public BrowserRef(BrowserFragment browser, BrowserWebView webView) {
        this.browser = browser;
        this.webView = webView;
    }
}
