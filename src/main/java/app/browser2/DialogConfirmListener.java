/*
 * Dialog callback that ignores the view and result and calls BrowserFragment.onConfirmDismiss.
 * ShortcutResultConsumer sets it as the positive button of its prompt.
 */
package app.browser2;

import app.dialog.DialogBuilder;
import android.view.View;

public class DialogConfirmListener implements DialogBuilder.ResultCallback {
	public final BrowserFragment browser;
	public DialogConfirmListener(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void onResult(View view, DialogBuilder.Result result) {
		browser.onConfirmDismiss();
	}
}
