/*
 * Handles new-window requests from pages. The window opens at once when popups are not blocked or
 * the user made the gesture; otherwise a snackbar offers to open it.
 */
package app.browser.webclient;

import android.os.Message;

import pridelin.blink.R;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.browser2.MessageDispatchCallback;
import app.ui.snackbar.Snackbar;
import app.webview.client.WebEventListener;

public class WindowChromeClient extends WebEventListener {
    public final TabHost host;

    public interface TabHost {
    }

    public WindowChromeClient(TabHost host) {
        this.host = host;
    }

    @Override
    public boolean onCreateWindow(BrowserWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning true for a hidden view or a missing message claims the request without opening
        // anything.
        if (view == null || !view.isShown() || resultMsg == null) {
            return true;
        }
        BrowserFragment browser = (BrowserFragment) this.host;
        if (!browser.settings.getPopupPolicy().isBlocking() || isUserGesture) {
            browser.openNewWindow(resultMsg);
            return true;
        }
        new Snackbar(browser.activity, R.string.c6, R.string.bk, new MessageDispatchCallback(browser, resultMsg)).show();
        return true;
    }

    @Override
    public boolean onReceivedTouchIconUrlLegacy(BrowserWebView view, String url, boolean isFavicon) {
        // Accepts touch icons and declines plain favicons.
        return !isFavicon;
    }
}
