/*
 * One browser tab holding a stack of pages, each a TabViewHolder with its own web view, shown
 * through the inherited page adapter. Loading a fresh URL or opening a link as a new page drops
 * the pages ahead of the current one, so the list acts as back/forward history; navigate uses a
 * web view's own history first and only then steps between pages. preload releases web views
 * outside a window around the current page, or at position 0 saves the whole tab into savedState
 * and empties it; restore rebuilds the pages from that bundle. While no page is loaded, getTitle,
 * getUrl and saveState answer from the saved fields.
 */
package app.tabs.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;

import app.browser.cache.SaveBitmapTask;
import app.util2.BrowserUtils;
import app.browser.tab.BrowserWebView;
import app.browser.tab.TabViewHolder;
import app.pager.PageAdapter;
import app.pager.PagerView.PageChangeHandler;
import app.ui.paint.ViewUtils;
import app.webview.client.WebEventListener;
import app.webview.client.WebViewClientBridge.UrlLoadingDelegate;

import java.util.ArrayList;
import java.util.List;

public class WebTab extends PageAdapter implements Tab, UrlLoadingDelegate {
    public final Context context;
    public final WebEventListener storage;
    /**
     * Index i here is also the adapter position used by getItemView and selectTab.
     */
    public final List<TabViewHolder> pages = new ArrayList<>();
    public final int tabId;
    public int currentIndex = -1;
    /**
     * Set by restore and cleared by pause; while set, preload(0) keeps only the current page
     * instead of unloading the tab.
     */
    public boolean restoring = false;
    /**
     * Ids for new TabViewHolders; they only grow, also across restore.
     */
    public int nextId = 1;
    public boolean thumbnailRequested = false;
    public Bitmap thumbnail;

    // Saved session
    public Bundle savedState = null;
    /**
     * The three saved fields are set together by the constructor for a SavedTab or by preload(0),
     * and cleared together by restore.
     */
    public String savedUrl = null;
    public String savedTitle = null;

    public WebTab(int tabId, Context context, WebEventListener storage, UrlProvider item) {
        String url = item == null ? null : item.getUrl();
        this.tabId = tabId;
        this.context = context;
        this.storage = storage;

        // Only a SavedTab with a non-empty URL is kept as an unloaded session; any other provider
        // with a URL opens a page at once, and a null item or URL leaves the tab without pages.
        if (url == null || url.isEmpty() || !(item instanceof SavedTab)) {
            if (url != null) {
                openNewTab(url);
            }
        } else {
            this.savedUrl = url;
            this.savedState = ((SavedTab) item).state;
            this.savedTitle = ((SavedTab) item).title;
        }
    }

    @Override
    public int getTabId() {
        return tabId;
    }

    @Override
    public boolean isRestoring() {
        return restoring;
    }

    public final void addToHistory(BrowserWebView view, String url) {
        if (view == null) {
            return;
        }
        storage.onPageCommitVisible(view, url);
    }

    public final void openNewTab(String url) {
        final BrowserWebView current = getCurrentPage();
        String referer;
        if (current != null) {
            // The page being left gets navBudget 0 and supplies the referer for the new page.
            current.navBudget = 0;
            referer = current.getUrl();
        } else {
            referer = null;
        }

        // Pages ahead of the current one are dropped first, so the new page is appended last, at
        // insertPosition.
        removeTabsAfter(currentIndex);

        final int id = nextId++;
        final TabViewHolder page = new TabViewHolder(id, new WebTabCallback());
        int insertPosition = pages.size();
        final BrowserWebView webView = page.createWebView();

        pages.add(insertPosition, page);
        // A null URL still creates, records and selects an empty page.
        if (url == null) {
            addToHistory(webView, null);
            selectTab(insertPosition);
            return;
        }
        url = url.trim();
        // A URL that is blank after trimming returns here: the page is already added but neither
        // loaded nor selected.
        if (url.isEmpty()) {
            return;
        }

        if (current != null) {
            storage.onReceivedFaviconUrl(current, url);
        }

        webView.setReferer(referer);
        addToHistory(webView, url);
        webView.loadUrl(url);

        // Selection comes last, after the referer is set and the load has started.
        selectTab(insertPosition);
    }

    public final void removeTabsAfter(int index) {
        int count = pages.size();
        // Walks backward so each remove leaves lower indexes valid, calling commitDraw before each
        // removal. Example: with 5 pages and index 2, pages 4 then 3 go; index -1 removes every
        // page.
        int i = count - 1;
        while (i > index) {
            pages.get(i).commitDraw(i);
            pages.remove(i);
            i--;
        }
    }

    // type 3 blocks the load, 1 opens it in a new page, 2 drops the forward pages and lets it load
    public boolean handleUrlLoading(BrowserWebView view, WebResourceRequest request, String url, int type) {
        // Returning true consumes the load; false lets the web view load the URL itself, also for
        // types other than these three.
        if (type == 3) {
            return true;
        } else if (type == 1) {
            openNewTab(url);
            return true;
        } else if (type == 2) {
            // For type 2 the loading view's navBudget is raised to the maximum and pages ahead of
            // currentPosition are removed before returning false.
            if (view != null) {
                view.navBudget = Integer.MAX_VALUE;
            }
            removeTabsAfter(currentPosition);
        }

        return false;
    }

    public final void selectTab(final int index) {

        // Without a surfaceSource the adapter state is set directly; otherwise the
        // PageChangeHandler makes the change, called with false where navigate passes true.
        if (surfaceSource == null) {
            currentPosition = index;
            setCurrentItem(index, false);
            enableDraw(index);
        } else {
            ((PageChangeHandler) surfaceSource).setCurrentPage(index, false);
        }
    }

    @Override
    public void recordCurrentPage() {
        // The URL is read before onPageDetached and then recorded with the page.
        String url = getUrl();
        final BrowserWebView view = getCurrentPage();
        if (view != null) {
            storage.onPageDetached(view);
            addToHistory(view, url);
        }
    }

    public final void navigate(boolean backward) {
        BrowserWebView view = getCurrentPage();
        if (view == null) {
            return;
        }
        // The web view's own back/forward history is used first; only at its end does navigation
        // step to the neighbouring page in pages.
        if (backward && view.canGoBack() || !backward && view.canGoForward()) {
            if (backward) {
                view.goBack();
            } else {
                view.goForward();
            }
        } else {
            int index = currentIndex + (backward ? -1 : 1);
            // Stepping past either end of pages does nothing.
            if (index < 0 || index >= pages.size()) return;

            if (surfaceSource == null) {
                currentPosition = index;
                setCurrentItem(index, false);
                enableDraw(index);
            } else {
                ((PageChangeHandler) surfaceSource).setCurrentPage(index, true);

            }
        }
    }

    @Override
    public void goBack() {
        navigate(true);
    }

    @Override
    public void goForward() {
        navigate(false);
    }

    @Override
    public PageHolder getItemView(int index) {
        return (index < 0 || index >= pages.size()) ? null : pages.get(index);
    }

    @Override
    public Bitmap captureThumbnail(String url) {
        boolean needInvalidate = false;
        // A capture needs a prior markThumbnailRequested and an unpaused current page; the request
        // is cleared either way.
        if (thumbnailRequested) {
            BrowserWebView view = getCurrentPage();
            needInvalidate = view != null && !view.paused;

            // Create thumb
            if (needInvalidate) {
                // The bitmap is half the screen width wide and a quarter of it high: on a
                // 1080-pixel screen, 540×270. It is created once and then reused.
                int splitWidth = ViewUtils.getScreenWidth(view.getContext()) / 2;
                if (thumbnail == null) {
                    thumbnail = Bitmap.createBitmap(splitWidth, splitWidth / 2, Bitmap.Config.RGB_565);
                }

                float scale = (float) splitWidth / view.getWidth();
                final Canvas canvas = new Canvas(thumbnail);
                thumbnail.eraseColor(Color.WHITE);
                final int sx = view.getScrollX();
                final int sy = view.getScrollY();
                int saveCount = canvas.save();
                // These map the scroll position to the bitmap origin and scale from there: with
                // scrollX 200 and scale 0.5, content at x 400 lands at 0.5 × (400 − 200) = 100.
                canvas.translate(-sx, -sy);
                canvas.scale(scale, scale, sx, sy);
                view.drawContent(canvas);
                canvas.restoreToCount(saveCount);
                canvas.setBitmap(null);
            }
            thumbnailRequested = false;
        }

        // Saving follows only a fresh capture and runs in the background; otherwise the existing
        // thumbnail, possibly null, is returned.
        if (needInvalidate) {
            SaveBitmapTask saveTask = new SaveBitmapTask(url, thumbnail, null);
            BrowserUtils.runInBackground(saveTask);
        }
        return thumbnail;
    }

    @Override
    public boolean isLoading() {
        BrowserWebView currentPage = getCurrentPage();
        // With no current page the progress counts as 100, so the tab is not loading.
        return (currentPage == null ? 100 : currentPage.getProgress()) < 100;
    }

    @Override
    public void reload() {
        BrowserWebView currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.reload();
        }
    }

    @Override
    public Bundle saveState() {
        // An unloaded tab returns the bundle it was saved into.
        if (savedState != null) {
            return savedState;
        }

        Bundle bundle = new Bundle();
        BrowserWebView currentPage = getCurrentPage();
        if (currentPage == null) {
            return bundle;
        }

        bundle.putString("TITLE", getTitle());
        bundle.putString("URL", getUrl());

        final int size = pages.size();
        // Only a window of up to ten pages is kept: six behind the current one, the current one
        // and three ahead. Example: currentIndex 10 with 20 pages gives anchor 4, end 14, ten
        // entries and CUR 6; currentIndex 2 with 3 pages gives anchor 0, end 3 and CUR 2.
        int anchor = Math.max(0, currentIndex - 6);
        int endPosition = Math.min(currentIndex + 4, size);
        int relativeIndex = currentIndex - anchor;
        Bundle[] stateList = new Bundle[endPosition - anchor];

        int i = anchor;
        while (i < endPosition) {
            TabViewHolder page = pages.get(i);
            int arrayPos = i - anchor;
            // Live pages refresh their savedState; released pages keep the state stored at
            // release, which may be null.
            if (page.webView != null) {
                page.saveState();
            }
            stateList[arrayPos] = page.savedState;
            i++;
        }
        bundle.putParcelableArray("LIST", stateList);
        bundle.putInt("CUR", relativeIndex);
        return bundle;
    }

    @Override
    public void setThumbnail(Bitmap value) {
        // The old bitmap is recycled unless it is the same object, and a mutable RGB_565 copy is
        // stored, so the caller keeps its own bitmap; value must not be null.
        if (thumbnail != null && thumbnail != value) {
            thumbnail.recycle();
        }
        thumbnail = value.copy(Bitmap.Config.RGB_565, true);
    }

    @Override
    public void resumeTimers() {
        final BrowserWebView view = getCurrentPage();
        if (view == null) {
            return;
        }
        view.resumeTimers();
    }

    @Override
    public void pause() {
        restoring = false;
        System.currentTimeMillis();
        pauseCurrentPage();
    }

    @Override
    public String getTitle() {
        BrowserWebView currentPage = getCurrentPage();
        // Falls back to savedTitle while the pages are unloaded.
        return currentPage == null ? savedTitle : currentPage.getTitle();
    }

    @Override
    public void stop() {
        BrowserWebView currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.stopLoading();
        }
    }

    /**
     * Cleanup.
     */
    @Override
    public void clear() {
        // Pages get commitDraw from last to first before the list is emptied.
        for (int index = pages.size() - 1; index >= 0; index--) {
            pages.get(index).commitDraw(index);
        }
        pages.clear();
    }

    @Override
    public void preload(int position) {
        // position must index an existing page.
        if (position < 0 || position >= pages.size()) {
            return;
        }

        // Save states
        if (position == 0) {
            // Position 0 unloads the tab once; if savedState is already set, nothing changes.
            if (savedState == null) {
                if (restoring) {
                    // While restoring, only the current page keeps its web view.
                    unloadDistantPages(0, 0);
                } else {
                    // Title and URL are read before the pages go, since afterwards the getters
                    // fall back to these fields.
                    savedTitle = getTitle();
                    savedUrl = getUrl();
                    if (thumbnail != null) {
                        thumbnail.recycle();
                        thumbnail = null;
                    }
                    // savedState is still null here, so saveState builds a fresh bundle from the
                    // live pages.
                    savedState = saveState();
                    int size = pages.size();
                    for (int i = size - 1; i >= 0; i--) {
                        pages.get(i).commitDraw(i);
                    }
                    pages.clear();
                    currentIndex = currentPosition = -1;
                }
            }
            return;
        }

        // Splits the other position − 1 pages between behind and ahead, rounding toward behind.
        // Example: position 4 keeps 2 behind and 1 ahead; position 1 keeps only the current page.
        int pageToReloadCount = (int) Math.ceil((position - 1) / 2D);
        int pageToReloadRemaining = position - pageToReloadCount - 1;
        unloadDistantPages(pageToReloadCount, pageToReloadRemaining);
    }

    public final void unloadDistantPages(int pageToReloadCount, int pageToReloadRemaining) {

        final int size = pages.size();
        // With fewer pages than the window, nothing is released.
        if (size < pageToReloadCount + pageToReloadRemaining + 1) {
            return;
        }

        for (int i = 0; i < size; i++) {
            // Pages outside currentIndex − count through currentIndex + remaining save their state
            // before the view is released.
            if (i < currentIndex - pageToReloadCount || i > currentIndex + pageToReloadRemaining) {
                TabViewHolder page = pages.get(i);
                boolean unloaded = page.webView == null;
                if (!unloaded) {
                    page.saveState();
                    page.releaseView();
                }
            }
        }
    }

    @Override
    public void restore() {
        // restoring is set before resume, so resume reports progress to storage.
        restoring = true;
        resume();

        if (savedState != null) {
            Parcelable[] stateList = savedState.getParcelableArray("LIST");
            if (stateList != null && stateList.length != 0) {
                // Existing pages are replaced only when the bundle lists at least one page state.
                pages.clear();
                int index = savedState.getInt("CUR", -1);
                for (int i = 0; i < stateList.length; i++) {
                    final int id = nextId++;
                    final TabViewHolder page = new TabViewHolder(id, new WebTabCallback());
                    if (stateList[i] != null) {
                        page.savedState = (Bundle) stateList[i];
                        page.releaseView();
                        pages.add(page);
                    } else if (i <= index) {
                        index--;
                    }
                }
                // max keeps the selection at 0 when CUR was missing and read as -1.
                selectTab(Math.max(0, index));
            }
            // Clearing the saved fields makes saveState, getTitle and getUrl use the live pages
            // again; this runs even when LIST was empty.
            savedState = null;
            savedUrl = null;
            savedTitle = null;
        }
    }

    @Override
    public SslCertificate getCertificate() {
        BrowserWebView currentPage = getCurrentPage();
        return currentPage == null ? null : currentPage.getCertificate();
    }

    @Override
    public boolean canGoBack() {
        // An earlier page in this tab counts as back history, as does the web view's own.
        return currentIndex > 0 ? true : getCurrentPage() != null && getCurrentPage().canGoBack();
    }

    @Override
    public void markThumbnailRequested() {
        thumbnailRequested = true;
    }

    @Override
    public BrowserWebView getCurrentPage() {
        // webView is null for a released page, so this can be null even with pages present.
        return (currentIndex < 0 || currentIndex >= pages.size()) ? null : pages.get(currentIndex).webView;
    }

    @Override
    public void loadUrl(String url) {
        BrowserWebView webView = getCurrentPage();
        // Null or empty URLs, and those storage.onUrlHandled accepts, are ignored.
        if (url != null && !url.isEmpty() && !storage.onUrlHandled(url)) {
            String currentUrl = getUrl();
            // The same URL reloads the current view, or opens a new page when there is none.
            if (url.equals(currentUrl)) {
                if (webView != null) {
                    addToHistory(webView, url);
                    webView.reload();
                } else {
                    openNewTab(url);
                }
            } else if (URLUtil.isJavaScriptUrl(url)) {
                // JavaScript URLs run in the current view only, without history, and are dropped
                // when there is no view.
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else if (webView == null || currentUrl == null || currentUrl.isEmpty() || !storage.onReceivedTouchIconUrlLegacy(webView, url, false)) {
                // Loads in place when there is no view, no current URL, or
                // storage.onReceivedTouchIconUrlLegacy returns false; otherwise the URL opens as a
                // new page. In place, pages ahead are dropped as in openNewTab.
                if (webView != null) {
                    addToHistory(webView, url);
                    webView.loadUrl(url);
                    storage.onReceivedFaviconUrl(webView, url);
                    webView.navBudget = 0;
                    removeTabsAfter(currentIndex);
                } else {
                    openNewTab(url);
                }
            } else {
                openNewTab(url);
            }
        }
    }

    @Override
    public void requestFocus() {
        BrowserWebView currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.requestFocus();
        }
    }

    @Override
    public void resume() {
        BrowserWebView webView = getCurrentPage();
        if (webView != null) {
            webView.onResume();
        }
        if (restoring) {
            storage.onLoadProgressChanged(webView, 9);
        }
    }

    @Override
    public String getUrl() {
        BrowserWebView currentPage = getCurrentPage();
        // Falls back to savedUrl while the pages are unloaded.
        return currentPage == null ? savedUrl : currentPage.getUrl();
    }

    @Override
    public void pauseTimers() {
        final BrowserWebView view = getCurrentPage();
        if (view == null) {
            return;
        }

        view.pauseTimers();
    }

    @Override
    public boolean canGoForward() {
        // Any page after the current one counts as forward history.
        if (pages.size() > currentIndex + 1) {
            return true;
        }
        BrowserWebView currentPage = getCurrentPage();
        return currentPage == null ? false : currentPage.canGoForward();
    }

    @Override
    public void pauseCurrentPage() {
        BrowserWebView currentPage = getCurrentPage();
        if (currentPage == null) {
            return;
        }
        currentPage.onPause();
    }

    /**
     * Gives each TabViewHolder a reference to its owning tab through the tab field.
     */
    public class WebTabCallback implements TabViewHolder.TabHost {
        public final WebTab tab = WebTab.this;
    }

    public interface WebTabListener {
    }
}
