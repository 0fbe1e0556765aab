package app.browser2;

import android.os.Bundle;

/**
 * Result callback that ignores the key and bundle and only calls showResult.
 */
public class OnResultPresenterCallback implements c.i.b.n0 {
    
    public final BrowserFragment presenter;
    
    public OnResultPresenterCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void a(String key, Bundle result) {
        presenter.showResult();
    }
}
