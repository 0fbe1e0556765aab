/*
 * Fragment result listener that passes every received bundle to BrowserFragment.restoreFromBundle,
 * whatever the request key.
 */
package app.browser2;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public class ResultBundleListener implements FragmentResultListener {
	public final BrowserFragment browser;
	public ResultBundleListener(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void onFragmentResult(String requestKey, Bundle bundle) {
		browser.restoreFromBundle(bundle);
	}

}
