/*
 * Dialog callback that passes the name captured at construction to
 * BrowserFragment.handleNameSelect, whichever result triggered it.
 */
package app.browser2;

import app.dialog.DialogBuilder;
import android.view.View;

public class StringClickListener implements DialogBuilder.ResultCallback {
	public final BrowserFragment browser;
	public final String name;
	public StringClickListener(BrowserFragment browser, String name) {
		this.browser = browser;
		this.name = name;
	}
	@Override
	public final void onResult(View view, DialogBuilder.Result result) {
		browser.handleNameSelect(name);
	}
}
