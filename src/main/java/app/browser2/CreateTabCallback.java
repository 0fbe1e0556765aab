/*
 * Adds each UrlProvider it receives as a new tab at the end of the presenter's tab list, without
 * switching to it, then logs the creation.
 */
package app.browser2;

import app.tabs.model.UrlProvider;
import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public class CreateTabCallback implements Consumer {
    public final BrowserPresenter presenter;
    
    public CreateTabCallback(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void accept(Object o) {
        UrlProvider tab = (UrlProvider) o;
        
        int tabCount = presenter.getTabCount();
        presenter.view.addTab(tab, tabCount, false);
        Timber.d("create tab", new Object[0]);
    }
}
