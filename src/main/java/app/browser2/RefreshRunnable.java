/*
 * A Runnable that calls refresh on the BrowserView2 it captured, for posting as a deferred task.
 */
package app.browser2;

public final class RefreshRunnable implements Runnable {
    public final BrowserView2 view;
    
    public RefreshRunnable(BrowserView2 view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.refresh();
    }
}
