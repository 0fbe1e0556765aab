/*
 * Reacts to a boolean result. When it is true, it shows a Snackbar whose action runs a
 * PresenterCallback for the browser; when it is false, it shows nothing.
 */
package app.browser2;

import app.ui.snackbar.Snackbar;
import io.reactivex.rxjava3.functions.Consumer;
import pridelin.blink.R;

public class BooleanDialogConsumer implements Consumer {
	public final BrowserFragment browser;
	public BooleanDialogConsumer(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void accept(Object it) {
		Boolean bool = (Boolean) it;
		if (bool) {
			new Snackbar(browser.activity, R.string.l9, R.string.r1, new PresenterCallback(browser)).show();
		}
	}
}
