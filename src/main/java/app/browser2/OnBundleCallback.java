package app.browser2;

import android.os.Bundle;

public class OnBundleCallback implements c.i.b.n0 {
    public final BrowserFragment presenter;
    public final String key;
    
    public OnBundleCallback(BrowserFragment presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }
    
    @Override
    public final void a(String key, Bundle result) {
        // Saves under the key given at construction; the key passed in here is ignored.
        presenter.saveBundle(this.key, result);
    }
}
