/*
 * A fragment result listener that calls BrowserFragment.showResult on any result, discarding both
 * the request key and the bundle.
 */
package app.browser2;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public class OnResultPresenterCallback implements FragmentResultListener {
    
    public final BrowserFragment presenter;
    
    public OnResultPresenterCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void onFragmentResult(String key, Bundle result) {
        presenter.showResult();
    }
}
