/*
 * Forwards any click on the view it is attached to into BrowserFragment.handleButtonClick, without
 * looking at which view was clicked.
 */
package app.browser2;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
	public final BrowserFragment browser;
	public ButtonClickListener(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void onClick(View view) {
		browser.handleButtonClick();
	}
}
