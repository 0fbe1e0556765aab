/*
 * Pushes per-tab load states to the host, which is always cast to BrowserFragment, and hands
 * .user.js pages off for resolution. A set of tab ids marks tabs that should not get load state 1:
 * page start resets the mark from PageHtml.isKnownPage, and progress events set it from the host's
 * reply.
 */
package app.browser.webclient;

import android.graphics.Bitmap;

import autodispose2.MaybeSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashSet;

import pridelin.blink.R;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.log.ErrorLogger;
import app.browser2.PairResultConsumer;
import app.browser2.ResolveUrlCallable;
import app.net.PageHtml;
import app.util.AppUtils;
import app.webview.client.WebEventListener;

public class UserScriptClient extends WebEventListener {
    public final BrowserHost host;
    public final HashSet<Integer> ignoredTabs = new HashSet<>();

    public interface BrowserHost {
    }

    public UserScriptClient(BrowserHost host) {
        this.host = host;
    }

    /**
     * Null views are ignored; marks are kept by tab id.
     */
    public final void setIgnored(BrowserWebView view, boolean ignored) {
        if (view == null) {
            return;
        }
        if (ignored) {
            this.ignoredTabs.add(Integer.valueOf(view.getTabId()));
        } else {
            this.ignoredTabs.remove(Integer.valueOf(view.getTabId()));
        }
    }

    public final boolean isIgnored(BrowserWebView view) {
        return view == null || this.ignoredTabs.contains(Integer.valueOf(view.getTabId()));
    }

    @Override
    public void onPageFinished(BrowserWebView view, String url) {
        // State 1 goes only to unmarked tabs, while state 2 is sent for every finished page.
        if (!isIgnored(view)) {
            ((BrowserFragment) this.host).updateLoadState(view, 1);
        }
        ((BrowserFragment) this.host).updateLoadState(view, 2);
    }

    @Override
    public void onProgressChanged(BrowserWebView view, int progress) {
        // Only progress from 31 to 99 counts, and a true reply marks the tab so later events skip
        // the host until the next page start.
        if (progress > 30 && progress < 100 && !isIgnored(view)) {
            setIgnored(view, ((BrowserFragment) this.host).updateLoadState(view, 1));
        }
    }

    @Override
    public void onPageStarted(BrowserWebView view, String url, Bitmap favicon) {
        setIgnored(view, PageHtml.isKnownPage(view.getContext(), url));
        if (url == null || url.isEmpty() || !((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".user.js"))) {
            // url might be null or empty here
            return;
        }
        BrowserFragment browserFragment = (BrowserFragment) this.host;
        // A dialog is shown on the UI thread, the URL is resolved on the io scheduler, and
        // PairResultConsumer gets the result on the main thread, with errors sent to ErrorLogger.
        AppUtils.showDialogOnUiThread(browserFragment.getHostContext(), browserFragment.getString(R.string.px), null, null);
        ((MaybeSubscribeProxy) Maybe.fromCallable(new ResolveUrlCallable(browserFragment, url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(browserFragment.getScheduler())))
                .subscribe(new PairResultConsumer(browserFragment), ErrorLogger.INSTANCE);
    }
}
