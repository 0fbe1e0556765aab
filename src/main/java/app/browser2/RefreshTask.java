/*
 * A Runnable that calls BrowserFragment.refreshBrowser each time it runs.
 */
package app.browser2;

public class RefreshTask implements Runnable {
	public final BrowserFragment browser;
    public RefreshTask(BrowserFragment browser) {
        this.browser = browser;
    }

	@Override
	public final void run() {
		browser.refreshBrowser();
	}
}
