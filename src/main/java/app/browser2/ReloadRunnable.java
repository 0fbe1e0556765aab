/*
 * A Runnable that calls reload on the BrowserView2 it captured, for posting as a deferred task.
 */
package app.browser2;

public final class ReloadRunnable implements Runnable {
    public final BrowserView2 view;
    
    public ReloadRunnable(BrowserView2 view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.reload();
    }
}
