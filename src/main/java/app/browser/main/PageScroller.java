package app.browser.main;

import android.view.View;

import app.browser2.BrowserFragment;

/**
 * Whether the volume keys scroll the current page instead of the volume: buttons and gestures
 * row 2 is on (SettingsAccessor.isFirewallEnabled) and the page can scroll.
 */
public class PageScroller {
    public final BrowserFragment browser;

    public PageScroller(BrowserFragment browser) {
        this.browser = browser;
    }

    public boolean canScroll() {
        View page = browser.getPageView();
        return browser.settings.isFirewallEnabled() && page != null && (page.canScrollVertically(1) || page.canScrollVertically(-1));
    }
}
