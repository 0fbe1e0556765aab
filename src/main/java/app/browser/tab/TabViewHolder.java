/*
 * Owns the BrowserWebView of one tab and creates it on demand, so the view can be destroyed and
 * rebuilt from a saved Bundle. createWebView builds the view from the host's WebTab. It then
 * restores the saved state or starts fresh history, and passes the pending draw listener and pager
 * position to the view. saveState takes a snapshot of the view into savedState, and releaseView
 * destroys the view. commitDraw recycles the pager slot for a position and then releases the view.
 */
package app.browser.tab;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import app.webview.client.ChromeClientBridge;
import app.webview.client.WebViewClientBridge;
import app.tabs.model.WebTab;

import app.pager.PageAdapter;
import app.pager.PagerView;
import app.pager.RecordSurfaceView;

import app.util.AppUtils;

public class TabViewHolder implements PageAdapter.PageHolder {
    public final int tabId;
    /**
     * Must be a WebTab.WebTabCallback, because createWebView casts it to that type.
     */
    public final TabHost host;
    public BrowserWebView webView;
    /**
     * Held only until createWebView gives it to the view, which then clears this field.
     */
    public WebTab.WebTabListener listener;
    public Bundle savedState = new Bundle();
    /**
     * -1 means no position is pending; createWebView uses it once and resets it.
     */
    public int pendingPosition = -1;

    public interface TabHost {
    }

    public TabViewHolder(int id, TabHost host) {
        this.tabId = id;
        this.host = host;
    }

    /**
     * Does nothing when there is no view, so it can be called more than once.
     */
    public final void releaseView() {
        if (this.webView == null) return;
        AppUtils.destroyWebView(this.webView);
        this.webView = null;
    }

    /**
     * Uses the view's draw listener if a view exists, and otherwise the pending one. It follows
     * renderer, adapter and pager to get the item for the position and recycle its rect. The view
     * is released in both cases.
     */
    public void commitDraw(int position) {
        WebTab.WebTabListener listener = this.listener;
        if (this.webView != null) {
            listener = this.webView.getDrawListener();
        }
        if (listener != null) {
            PageAdapter.ItemRenderer.RenderHandler handler = (PageAdapter.ItemRenderer.RenderHandler) listener;
            PageAdapter.ItemRenderer renderer = handler.owner;
            PagerView.PageChangeHandler pageListener = (PagerView.PageChangeHandler) renderer.adapter.surfaceSource;
            PageAdapter adapter = (PageAdapter) pageListener.pager.host;
            RecordSurfaceView.RectEventListener rect = (RecordSurfaceView.RectEventListener) adapter.instantiateItem(pageListener.pager, position);
            pageListener.pager.recycleRect(position, rect);
        }
        this.releaseView();
    }

    public BrowserWebView createWebView() {
        if (this.webView != null) {
            return this.webView;
        }
        WebTab tab = ((WebTab.WebTabCallback) this.host).tab;
        BrowserWebView created = new BrowserWebView(tab.context);
        created.setTabId(tab.tabId);
        created.setWebViewClient(new WebViewClientBridge(tab.storage, tab));
        created.setWebChromeClient(new ChromeClientBridge(tab.storage));
        tab.storage.onPageDetached(created);
        this.webView = created;
        this.webView.setId(this.tabId);
        if (this.webView != null) {
            // An empty bundle means no snapshot was taken, so the tab starts with history and a
            // null URL.
            if (this.savedState.isEmpty()) {
                tab.addToHistory(this.webView, null);
            } else {
                boolean loadNeeded;
                WebBackForwardList forwardList = this.webView.restoreState(this.savedState);
                String url = null;
                if (forwardList != null && forwardList.getCurrentItem() != null) {
                    url = forwardList.getCurrentItem().getUrl();
                }
                // If the restored history already has a current URL, no reload is needed. If not,
                // the "url" that saveState stored is loaded.
                if (url != null && !url.isEmpty()) {
                    loadNeeded = false;
                } else {
                    // Fall back to the URL saved alongside the state
                    url = this.savedState.getString("url");
                    loadNeeded = url != null && !url.isEmpty();
                }
                tab.addToHistory(this.webView, url);
                if (loadNeeded) {
                    this.webView.loadUrl(url);
                }
            }
        }
        // The pending listener and position are given to the new view and then reset, so each one
        // applies only once.
        this.webView.drawListener = this.listener;
        this.webView.position = this.pendingPosition;
        this.pendingPosition = -1;
        this.listener = null;
        return this.webView;
    }

    public final void saveState() {
        if (this.webView == null)
            return;
        // Cleared first so that keys from an older snapshot cannot remain.
        this.savedState.clear();
        this.webView.saveState(this.savedState);
        String url = this.webView.getUrl();
        String title = this.webView.getTitle();
        // url and title are stored only for a non-empty URL, and createWebView relies on that key
        // as its fallback.
        if (url != null && !url.isEmpty()) {
            this.savedState.putString("url", url);
            this.savedState.putString("title", title);
        }
    }


}
