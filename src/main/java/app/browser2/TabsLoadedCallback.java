package app.browser2;

import app.tabs.TabState;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Stores the loaded selected index on the presenter so tab setup can select it later.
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
    }
}
