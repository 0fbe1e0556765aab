package app.browser2;

import android.view.View;

public class ViewUpdateTask implements Runnable {
	public final BrowserFragment browser;
	public ViewUpdateTask(BrowserFragment browser) {
		this.browser = browser;
	}

	@Override
	public final void run() {
		if (browser.showLoadingOnResume) {
			browser.loadingView.setVisibility(View.VISIBLE);
		}
		if (browser.pendingRestore) {
			browser.showLoadedTabs();
		}
		// Cleared last, after the loading view and the tab restore have been handled.
		browser.rendering = false;
	}
}
