/*
 * Keeps the browser fragment's progress bar, URL, title and tab entries in step with each tab's
 * web view, and stores site icons on disk per host. onPageStarted and onReceivedFaviconUrl record
 * in tabFlags whether the tab shows a known page, and onProgressChanged reads that flag to choose
 * between real progress and 100. Icon files are written on a background thread. Touch icons in the
 * locale icon directory take precedence over favicons in the favIcon directory. Every fragment
 * call casts host to BrowserFragment, so the host passed in must be one.
 */
package app.browser.webclient;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.browser2.BlockerSession;
import app.browser2.BrowserFragment;
import app.config.CacheEntry;
import app.history.HistorySaveTask;
import app.log.Logger;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.url.UrlUtils;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.webview.client.WebEventListener;
import app.browser.tab.BrowserWebView;

/**
 * Web client component that owns general page life-cycle bookkeeping: the
 * loading-progress indicator, page titles, URL/favicon/touch-icon tracking and
 * recording pages into history once their title is received.
 *
 * <p>It also remembers, per tab, whether the currently loading page is a
 * "known" page, for which the progress indicator is shown as complete.</p>
 */
public class PageLoadClient extends WebEventListener {

    public final SettingsAccessor settings;
    public final TabHost host;

    /**
     * The host is stored as the marker type and cast to BrowserFragment at each use; passing any
     * other implementation fails with a ClassCastException on the first callback.
     */
    public PageLoadClient(SettingsAccessor settings, TabHost host) {
        this.settings = settings;
        this.host = host;
    }

    /**
     * Tab id to "is a known page" flag, written by onPageStarted and onReceivedFaviconUrl and read
     * by onProgressChanged; entries are overwritten per load and never removed.
     */
    public final HashMap<Integer, Boolean> tabFlags = new HashMap<Integer, Boolean>();

    @Override
    public void onPageFinished(BrowserWebView view, String url) {
        // Undoes the GONE cover that onPageStarted may set while a darkened page loads.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(BrowserWebView view, int progress) {
        if (view.isShown()) {
            BrowserFragment browserFragment = (BrowserFragment) host;

            // Identity comparison works because autoboxing a false flag yields the cached
            // Boolean.FALSE; a known page (TRUE) and a tab with no entry yet (null) both show 100.
            if (tabFlags.get(view.getTabId()) == Boolean.FALSE) {
                browserFragment.updateProgress(progress);
            } else {
                browserFragment.updateProgress(100);
            }
        }
    }

    @Override
    public void onLoadProgressChanged(BrowserWebView view, int newProgress) {
        // Only the lowest bit matters: for example 3 or 1 counts as a start, while 2 or 0 does
        // not.
        boolean isStart = (newProgress & 1) == 1;

        // no view available
        if (view == null) {
            // With no view, the fragment's active web view is cleared only on a start event.
            if (isStart) {
                ((BrowserFragment) host).setActiveWebView(null);
            }
            return;
        }

        BrowserFragment browserFragment = (BrowserFragment) host;
        int tabId = view.getTabId();

        // The tab entry is refreshed on every event, including those without the start bit.
        browserFragment.refreshTab(tabId);

        // act only when the start flag is set
        if (isStart) {
            browserFragment.setActiveWebView(view);

            String pageUrl = view.getUrl();
            String pageTitle = view.getTitle();
            SslCertificate certificate = view.getCertificate();

            int pageType = PageHtml.getPageType(view.getContext(), pageUrl);
            boolean isKnownPage = PageHtml.isValidPageType(pageType);

            if (isKnownPage) {
                // Known pages are asked to run their own changeTheme script so they follow the
                // current theme.
                view.evaluateJavascript("javascript:changeTheme()", null);
            }

            browserFragment.updateUrl(pageUrl);
            // Known pages report 100 so the indicator shows complete, matching onProgressChanged.
            browserFragment.updateProgress(isKnownPage ? 100 : view.getProgress());

            if (!TextUtils.isEmpty(pageTitle)) {
                browserFragment.updateTitle(pageTitle, pageUrl, certificate);
            } else if (!isKnownPage && !TextUtils.isEmpty(pageUrl)) {
                // An untitled ordinary page falls back to its URL as the title; an untitled known
                // page keeps the current title.
                browserFragment.updateTitle(pageUrl, pageUrl, certificate);
            }

        }
    }

    @Override
    public void onPageStarted(BrowserWebView view, final String url, Bitmap favicon) {
        // remember per tab whether this is a known page
        boolean isKnownPage = PageHtml.isKnownPage(view.getContext(), url);
        // Recorded before any early return so onProgressChanged sees the new page's flag from the
        // first progress event.
        tabFlags.put(view.getTabId(), isKnownPage);

        if (view.isShown()) {
            // hide the page until it has finished loading
            if (settings.isNightModeEnabled() && settings.isDarkenPagesEnabled()
                    && settings.getProfile().isLoadingCoverEnabled() && !TextUtils.isEmpty(url) && !isKnownPage) {
                // The page stays hidden until onPageFinished only when night mode, page darkening
                // and the profile's loading cover are all on, the URL is non-empty and the page is
                // not known.
                view.setVisibility(View.GONE);
            }
            ((BrowserFragment) this.host).updateUrl(url);
        }

        // Known pages skip the tab refresh here; onLoadProgressChanged still refreshes them.
        if (isKnownPage) {
            return;
        }

        ((BrowserFragment) this.host).refreshTab(view.getTabId());
    }

    @Override
    public void onReceivedTouchIconUrl(final BrowserWebView view, final String iconUrl, boolean precomposed) {
        // Touch icons named favicon.ico and pages loaded from file URLs are never stored.
        if (iconUrl.contains("favicon.ico") || URLUtil.isFileUrl(view.getUrl())) {
            return;
        }
        // Host and directory are read here on the calling thread; only plain strings go into the
        // background task.
        final String domain = UrlUtils.getHost(view.getUrl());
        final String iconDir = LocaleIconUtils.getIconPath(view.getContext());

        BrowserUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if (null == iconDir
                        || iconDir.isEmpty()
                        || null == iconUrl
                        || iconUrl.isEmpty()
                        || null == domain
                        || domain.isEmpty()) {
                    return;
                }

                if (!BrowserUtils.ensureDirectory(iconDir)) {
                    return;
                }

                // One icon per host, named after the host, so a second page of the same site
                // reuses it.
                File fileIcon = new File(iconDir, domain + ".png");

                if (fileIcon.exists()) {
                    return;
                }

                try {
                    // Creating the file before downloading makes a later call for the same host
                    // find it and return early; a failure here is ignored and the download is
                    // still tried.
                    fileIcon.createNewFile();
                } catch (Exception e) {
                }

                boolean downloadResult = false;
                try {
                    downloadResult = LocaleIconUtils.downloadFile(iconUrl, fileIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed download deletes the placeholder so the next touch icon for that host
                // is tried again.
                if (downloadResult) {
                    LocaleIconUtils.resizeIconFile(fileIcon);
                } else {
                    fileIcon.delete();
                }
            }
        });

    }

    @Override
    public void onReceivedTitle(BrowserWebView view, String title) {
        String url = view.getUrl();
        if (view.isShown()) {
            SslCertificate certificate = view.getCertificate();
            ((BrowserFragment) this.host).updateTitle(title, url, certificate);
        }

        BrowserFragment fragment = (BrowserFragment) this.host;
        // Whether to record history is the profile's history-disabled setting, unless the host's
        // cache entry overrides it, in which case the entry decides, given the profile value.
        BlockerSession blocker = fragment.blockerSession;
        CacheEntry blockRecord = blocker.siteSettings.getCacheEntry(UrlUtils.getHost(url));
        boolean enabled = blocker.settings.getProfile().isHistoryDisabled();
        boolean possibleHistoryEntry = false;
        if (blockRecord.hasHistoryOverride()) {
            possibleHistoryEntry = !blockRecord.isHistoryDisabled(enabled);
        } else {
            possibleHistoryEntry = !enabled;
        }
        // Only pages with both a URL and a title are recorded, and file, view-source and about
        // URLs are excluded.
        if (possibleHistoryEntry && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)
                && !(url.startsWith("file://")
                || url.startsWith("view-source:") || url.startsWith("about:"))) {
            HistorySaveTask task = new HistorySaveTask(url, title);
            BrowserUtils.runInBackground(task);
            // Sets flag 16 after a history entry is queued.
            DefaultFlags.getInstance().setFlag(16, true);
        }

        // Runs for every title, whether or not history was recorded.
        fragment.refreshTab(view.getTabId());
    }

    @Override
    public void onReceivedIcon(BrowserWebView view, Bitmap icon) {
        ((BrowserFragment) this.host).refreshTab(view.getTabId());

        // The tab entry is refreshed even when no bitmap arrived.
        if (icon == null) {
            return;
        }

        final String domain = UrlUtils.getHost(view.getUrl());
        final String iconDir = LocaleIconUtils.getIconPath(view.getContext());
        // Favicons are kept apart from touch icons, in a favIcon directory under the app's files
        // directory.
        final String favIconDir = new File(view.getContext().getFilesDir(), "favIcon").getAbsolutePath();

        BrowserUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (null == favIconDir
                        || favIconDir.isEmpty()
                        || null == icon
                        || icon.isRecycled()
                        || null == domain
                        || domain.isEmpty()) {
                    return;
                }

                if (!BrowserUtils.ensureDirectory(favIconDir)) {
                    return;
                }

                // A touch icon for the same host takes precedence: if one exists, a stored favicon
                // is deleted and no new one is written.
                boolean containerIcon = new File(iconDir, domain + ".png").exists();

                File iconFile = new File(favIconDir, domain + ".png");

                if (iconFile.exists()) {
                    if (containerIcon) {
                        iconFile.delete();
                    }
                    return;
                }

                if (containerIcon) {
                    return;
                }

                try {
                    iconFile.createNewFile();
                } catch (Exception e) {
                }

                try {
                    // Stored as a 128 by 128 PNG at quality 100; the scaled copy is recycled once
                    // written, while the original bitmap is left untouched.
                    Bitmap scaledBitmap = LocaleIconUtils.scaleBitmap(icon, 128, 128);
                    if (null != scaledBitmap) {
                        FileOutputStream out = new FileOutputStream(iconFile);
                        try {
                            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        scaledBitmap.recycle();
                    } else {
                        // A null scale result or any exception removes the placeholder so a later
                        // icon for the host can be saved.
                        iconFile.delete();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    iconFile.delete();
                }
            }
        });
    }

    @Override
    public void onReceivedFaviconUrl(BrowserWebView view, String url) {
        boolean isKnownPage = PageHtml.isKnownPage(view.getContext(), url);
        // Overwrites the tab's flag using this URL's known-page check, which changes how
        // onProgressChanged reports progress for the tab.
        tabFlags.put(view.getTabId(), isKnownPage);
    }

    /**
     * Marker for the hosting browser fragment, which owns the progress bar,
     * title/URL fields and toolbar state this client updates.
     */
    public interface TabHost {
    }
}
