/*
 * Takes a shortcut permission state and either opens ShortcutDialogFragment with the page title
 * and URL, or shows a prompt whose confirm button calls onConfirmDismiss. The prompt is shown when
 * the state is -1, or when the manufacturer matches the single name checked here and the stored
 * prompt count is below 1. Each prompt raises that count by one.
 */
package app.browser2;

import android.os.Bundle;

import app.dialog.DialogBuilder;
import app.device.DeviceInfo;
import app.folder.ShortcutDialogFragment;
import app.settings.store.SettingsAccessor;
import io.reactivex.rxjava3.functions.Consumer;
import pridelin.blink.R;

public class ShortcutResultConsumer implements Consumer {
	public final BrowserFragment browser;
	public final String url;
	public final String title;
	public ShortcutResultConsumer(BrowserFragment browser, String url, String title) {
		this.browser = browser;
		this.url = url;
		this.title = title;
	}
	@Override
	public final void accept(Object it) {
		Integer permissionState = (Integer) it;
		// Suppose the state is 0 on the matched manufacturer and the count is 0. The prompt shows
		// and the count becomes 1, so the next call with state 0 opens the dialog instead.
		if (!(permissionState.intValue() == -1 || (DeviceInfo.manufacturer.contains("huawei") && browser.settingsStore.getPromptCount() < 1))) {
			Bundle args = new Bundle();
			ShortcutDialogFragment dialog = new ShortcutDialogFragment();
			args.putString("title", title);
			args.putString("url", url);
			dialog.setArguments(args);
			dialog.show(browser.getSupportFragmentManager(), null);
			return;
		}
		SettingsAccessor settingsStore = browser.settingsStore;
		settingsStore.setPromptCount(settingsStore.getPromptCount() + 1);
		DialogBuilder prompt = DialogBuilder.create(browser.requireContext());
		prompt.setTitle(R.string.b2);
		prompt.setMessage(R.string.jb);
		prompt.setPositiveButton(R.string.lz, new DialogConfirmListener(browser));
		prompt.setNegativeButtonListener(R.string.b2, null);
		prompt.show();
	}
}
