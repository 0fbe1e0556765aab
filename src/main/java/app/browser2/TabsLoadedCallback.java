package app.browser2;

import app.tabs.TabState;

/**
 * Stores the loaded selected index on the presenter so tab setup can select it later.
 */
public class TabsLoadedCallback implements f.a.a.e.c_2 {
    public final BrowserPresenter presenter;
    
    public TabsLoadedCallback(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void a(Object o) {
        BrowserPresenter presenter = this.presenter;
        TabState state = (TabState) o;
        presenter.selectedIndex = state.selectedIndex;
    }
}
