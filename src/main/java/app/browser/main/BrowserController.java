package app.browser.main;

import android.text.TextUtils;

import app.browser2.BrowserFragment;
import app.tabs.manager.TabManager;
import app.tabs.model.UrlProvider;
import app.tabs.model.UrlSource;

/**
 * The tab actions of the browser screen that the keys (Alt+Home, Ctrl+1..9) and the tab panel
 * ask for: open, add, close and select tabs, and the home page.
 */
public class BrowserController {
    public final BrowserFragment browser;
    public final TabManager tabs;
    /** The tab panel selects through the manager too. */
    public final TabManager switcher;

    public BrowserController(BrowserFragment browser, TabManager tabs) {
        this.browser = browser;
        this.tabs = tabs;
        this.switcher = tabs;
    }

    /** Loads the home page in the current tab. */
    public void openHome() {
        browser.openUrlWithTitle(browser.getHomeUrl(), null, null);
    }

    /** A new last tab for url (the home page when empty); flags are the opener's link flags. */
    public void openTab(String url, boolean activate, int flags) {
        addTab(TextUtils.isEmpty(url) ? null : new UrlSource(url), activate);
    }

    /** A new last tab for provider, or for the home page when there is none. */
    public void addTab(UrlProvider provider, boolean activate) {
        browser.addTab(provider == null ? new UrlSource(browser.getHomeUrl()) : provider, browser.getTabCount(), activate);
    }

    public void hidePanel() {
        browser.closeTabs();
    }

    /** The close button of the tab at position; the last tab gives way to a home page tab. */
    public void onTabClicked(int position) {
        browser.removeTab(position);
        if (browser.getTabCount() == 0) {
            addTab(null, true);
        }
    }
}
