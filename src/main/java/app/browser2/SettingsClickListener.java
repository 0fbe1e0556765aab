/*
 * Dialog callback that opens the settings through BrowserFragment.openSettings, ignoring the view
 * and result passed in.
 */
package app.browser2;

import android.view.View;

import app.dialog.DialogBuilder;

public class SettingsClickListener implements DialogBuilder.ResultCallback {
	public final BrowserFragment browser;
	public SettingsClickListener(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void onResult(View view, DialogBuilder.Result result) {
		browser.openSettings();
	}
}
