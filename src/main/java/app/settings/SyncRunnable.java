/*
 * Runnable that applies a token to the cloud fragment's settings, the bookmark store, the filter
 * controller and the current session. The session's data store is reloaded only when the apply
 * call returns true.
 */
package app.settings;

import app.browser2.SessionHolder;
import app.net.PageHtml;
import app.util2.BrowserUtils;

public class SyncRunnable implements Runnable {

    public final CloudFragment cloud;
    public final String token;

    public SyncRunnable(CloudFragment cloud, String token) {
        this.cloud = cloud;
        this.token = token;
    }

    @Override
    public final void run() {
        if(BrowserUtils.applyJsonSettings(cloud.settings, PageHtml.getBookmarkStore(), cloud.session, SessionHolder.getSession(), token))
            SessionHolder.getSession().dataStore.reload();
    }
}
