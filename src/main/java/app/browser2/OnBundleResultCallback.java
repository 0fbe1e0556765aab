package app.browser2;

import android.os.Bundle;

public class OnBundleResultCallback implements c.i.b.n0 {
    public final BrowserFragment presenter;
    
    public OnBundleResultCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void a(String key, Bundle result) {
        // Hands the whole result bundle to the fragment; the key is ignored.
        presenter.restoreBundle(result);
    }
}
