package app.browser2;

import app.tabs.TabState;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Stores the loaded selected index on the presenter so tab setup can select it later. Tabs the
 * screen opened before (the start's tab, when the restore snackbar asked) give way to the saved
 * ones, as a restore at start leaves them.
 */
public class TabsLoadedCallback implements Consumer {
    public final BrowserPresenter presenter;
    
    public TabsLoadedCallback(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void accept(Object o) {
        BrowserPresenter presenter = this.presenter;
        TabState state = (TabState) o;
        presenter.selectedIndex = state.selectedIndex;
        while (presenter.restored && presenter.getTabCount() > 0) {
            presenter.view.removeTab(0);
        }
    }
}
