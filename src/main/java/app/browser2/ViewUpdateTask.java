package app.browser2;

import android.view.View;

public class ViewUpdateTask implements Runnable {
	public final BrowserFragment browser;
	public ViewUpdateTask(BrowserFragment browser) {
		this.browser = browser;
	}

	@Override
	public final void run() {
		if (browser.toolsWereVisible) {
			browser.toolsView.setVisibility(View.VISIBLE);
		}
		if (browser.panelWasShown) {
			browser.showTabPanel();
		}
		// Cleared last, after the tools and the tab panel have been put back.
		browser.toolsChanging = false;
	}
}
