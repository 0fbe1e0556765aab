package app.browser2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cache.LoadStateRegistry;
import app.config2.CloudConfig;
import app.filter.FilterController;
import app.history.HistoryStore;
import app.settings.store.SettingsAccessor;
import app.tabs.ForwardingTabStore;
import app.tabs.model.Tab;
import app.tabs.model.UrlSource;
import app.tasks.ActivityHelper;
import app.util2.BrowserUtils;

/**
 * The browser screen's page side, built by TabFactory: where URLs are opened (in which tab, after
 * turning content: and internal blink: URLs into loadable ones), the per-site settings, the ad
 * filter and the counts of what it blocked in this session.
 */
public class BlockerSession {
    public final BrowserView2 browser;
    /** Where the blocker takes its assets from (the screen's context). */
    public final BrowserView2 contextProvider;
    public final SettingsAccessor settings;
    public final HistoryStore siteSettings;
    public final ForwardingTabStore tabStore;
    public final FilterController filterController;
    /** Hosts whose blocked page the user chose to open anyway (the block page's link). */
    public final Set<String> exemptHosts = new HashSet<>();
    /** Requests blocked in this session, and the load time they saved, in ms. */
    public int requestCount;
    public long delayTotal;
    /** Set from the UI thread by TabFlagUpdater. */
    public boolean flag;

    public BlockerSession(BrowserView2 browser, SettingsAccessor settings, HistoryStore siteSettings,
            ForwardingTabStore tabStore, FilterController filterController) {
        this.browser = browser;
        this.contextProvider = browser;
        this.settings = settings;
        this.siteSettings = siteSettings;
        this.tabStore = tabStore;
        this.filterController = filterController;
    }

    public int getCurrentIndex() {
        return browser.getCurrentIndex();
    }

    public void setCurrentIndex(int index) {
        browser.setCurrentTab(index);
    }

    /** The URL of the current tab, "" when there is none. */
    public String getUrlString() {
        Tab tab = browser.getCurrentTab();
        String url = tab == null ? null : tab.getUrl();
        return url == null ? "" : url;
    }

    /**
     * Ad blocking applies to pages of this host: on in the ad-block menu (WebFlags bit 1), or in
     * the site's own settings (switch 4) when it has them on, and not on the white list.
     */
    public boolean isSiteBlocked(String host) {
        CloudConfig config = CloudConfig.getInstance();
        boolean enabled = settings.getWebFlags().isAdBlockEnabled();
        app.config.CacheEntry site = siteSettings.getCacheEntry(host);
        return (site.hasCustomSettings() ? site.getFlagOrDefault(4, enabled) : enabled)
                && !config.matchesAny(config.abpWhiteList, host);
    }

    /**
     * Opens url in the tab at index, or in a new tab (selected when select is set) when there is
     * no tab there. A content: URL is copied to a file first, in the background; an internal
     * blink: URL becomes the local page it names.
     */
    public void loadUrl(String url, boolean select, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (URLUtil.isContentUrl(url)) {
            BrowserUtils.runInBackground(new ContentUriTask(this, url));
            return;
        }
        UrlSource source = (UrlSource) new UrlResolver(this).apply(url);
        List<Tab> tabs = browser.getTabs();
        if (index >= 0 && index < tabs.size()) {
            if (index != browser.getCurrentIndex() && select) {
                browser.selectTab(index);
            }
            tabs.get(index).loadUrl(source.url);
        } else {
            browser.addTab(source, tabs.size(), select);
        }
        // The address as asked for: BookmarkVisibilityTask knows the bookmark page by its blink: name.
        browser.postTask(new BookmarkVisibilityTask(this, url));
    }

    /**
     * The file URL of a local page (PageHtml's page types: 1 the home page, 2 bookmarks, 3
     * history, 4 about, 5 catalog, 6 the current tab's log), written first, with the argument as
     * its query.
     */
    public String buildInternalUrl(int type, String argument) {
        Context context = browser.getContext();
        String name;
        switch (type) {
            case 1:
                name = "homepage.html";
                break;
            case 2:
                name = "bookmarks.html";
                break;
            case 3:
                name = "history.html";
                break;
            case 4:
                name = "about.html";
                break;
            case 5:
                name = "catalog.html";
                break;
            case 6:
                name = "log.html";
                break;
            default:
                // An address that names no page the app writes: the home page.
                return ActivityHelper.resolveHomeUrl(context, settings.getHomePage());
        }
        Tab tab = browser.getCurrentTab();
        ActivityHelper.writePage(context, type, name, tab == null ? null : LoadStateRegistry.getInstance().getState(tab.getTabId()).pending);
        String url = Uri.fromFile(context.getFilesDir()).toString() + "/" + name;
        return TextUtils.isEmpty(argument) ? url : url + "?" + argument;
    }
}
