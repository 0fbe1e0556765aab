/*
 * Persists the TabState given at construction through the presenter's tab store when run, logging
 * the save first.
 */
package app.browser2;

import app.tabs.TabState;
import timber.log.Timber;

public class SaveOpenTabsRunnable implements Runnable {
    public final BrowserPresenter presenter;
    public final TabState state;
    
    public SaveOpenTabsRunnable(BrowserPresenter presenter, TabState state) {
        this.presenter = presenter;
        this.state = state;
    }
    
    @Override
    public final void run() {
        Timber.d("save open tabs", new Object[0]);
        presenter.tabStore.save(state);
    }
}
