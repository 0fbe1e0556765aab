package app.browser.main;

import android.view.View;

import app.browser2.BrowserFragment;

/** Whether the current page can scroll, so the volume keys scroll it instead of the volume. */
public class PageScroller {
    public final BrowserFragment browser;

    public PageScroller(BrowserFragment browser) {
        this.browser = browser;
    }

    public boolean canScroll() {
        View page = browser.getPageView();
        return page != null && (page.canScrollVertically(1) || page.canScrollVertically(-1));
    }
}
