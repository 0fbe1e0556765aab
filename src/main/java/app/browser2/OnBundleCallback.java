/*
 * A fragment result listener that passes each result bundle to BrowserFragment.saveBundle under
 * the key fixed at construction, not the key the result arrived with.
 */
package app.browser2;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public class OnBundleCallback implements FragmentResultListener {
    public final BrowserFragment presenter;
    public final String key;
    
    public OnBundleCallback(BrowserFragment presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }
    
    @Override
    public final void onFragmentResult(String key, Bundle result) {
        presenter.saveBundle(this.key, result);
    }
}
