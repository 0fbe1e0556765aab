/*
 * Decides whether saved tab state is read from the presenter's tab store, and returns it, or null
 * when nothing is read. A forced load always reads the store. Otherwise saved state must exist and
 * the tab settings must not be incognito. Then tab mode 1 reads the state at once, and mode 2 only
 * offers a restore snackbar.
 */
package app.browser2;

import java.util.concurrent.Callable;

import app.tabs.TabState;
import pridelin.blink.R;

public class LoadTabsCallable implements Callable<TabState> {
    public final BrowserPresenter presenter;
    public final boolean forceLoad;
    
    public LoadTabsCallable(BrowserPresenter presenter, boolean forceLoad) {
        this.presenter = presenter;
        this.forceLoad = forceLoad;
    }
    
    @Override
    public final TabState call() throws Exception {
        boolean exists = presenter.tabStore.exists();
        TabState state = null;
        
        if (!forceLoad) {
            int mode = presenter.model.getTabMode();
            if (exists && 
                mode != 0 && 
                !presenter.model.getTabSettings().isIncognito()) {
                if (mode == 2) {
                    presenter.view.showSnackbar(R.string.l1, android.R.string.ok, new RestoreTabsAction(presenter));
                }
                else if (mode == 1) {
                    state = presenter.tabStore.load();
                }
            }
        }
        else {
            state = presenter.tabStore.load();
        }
        
        return state;
    }
}
