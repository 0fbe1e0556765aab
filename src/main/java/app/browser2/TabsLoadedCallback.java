package app.browser2;

import app.tabs.TabState;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Stores the loaded selected index on the presenter so tab setup can select it later. When the
 * restore snackbar asked, the start's home tab gives way to the saved tabs, as a restore at start
 * leaves them; the tab of a link the app was started with stays, before them.
 */
public class TabsLoadedCallback implements Consumer {
    public final BrowserPresenter presenter;
    
    public TabsLoadedCallback(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void accept(Object o) {
        TabState state = (TabState) o;
        while (presenter.restored && !presenter.intent && presenter.getTabCount() > 0) {
            presenter.view.removeTab(0);
        }
        presenter.selectedIndex = state.selectedIndex + (presenter.restored ? presenter.getTabCount() : 0);
    }
}
