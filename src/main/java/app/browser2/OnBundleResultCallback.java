/*
 * A fragment result listener that hands every result bundle to BrowserFragment.restoreBundle; the
 * request key is not consulted.
 */
package app.browser2;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public class OnBundleResultCallback implements FragmentResultListener {
    public final BrowserFragment presenter;
    
    public OnBundleResultCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void onFragmentResult(String key, Bundle result) {
        presenter.restoreBundle(result);
    }
}
