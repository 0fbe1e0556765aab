/*
 * Clears WebView-stored data: form data, HTTP auth credentials and, below SDK 18, saved usernames
 * and passwords. It then removes all cookies and flushes the cookie store.
 */
package app.util2;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewDatabase;

import app.ui.constants.Constants;

/**
 * Clear web data task
 */
public class ClearWebDataTask implements Runnable {

    public final Context context;

    public ClearWebDataTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Clear web data (e.g. cookies, database)
        WebViewDatabase w = WebViewDatabase.getInstance(context);
        w.clearFormData();
        w.clearHttpAuthUsernamePassword();
        // The version is read from Constants.sdkVersion, so below 18 the deprecated password store
        // is cleared as well.
        if (Constants.sdkVersion < 18) {
            // Only needed before API 18
            //noinspection deprecation
            w.clearUsernamePassword();
        }

        // Clear cookies
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback the removal result is not reported, and flush writes the cookie
        // store's current state to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
