/*
 * Snackbar action that hands the Message captured at construction to
 * BrowserFragment.dispatchMessage when the action is tapped.
 */
package app.browser2;

import android.os.Message;

import app.ui.snackbar.Snackbar;

public class MessageDispatchCallback implements Snackbar.ActionCallback {
	public final BrowserFragment browser;
	public final Message message;
	public MessageDispatchCallback(BrowserFragment browser, Message message) {
		this.browser = browser;
		this.message = message;
	}
	@Override
	public final void onAction() {
		browser.dispatchMessage(message);
	}
}
