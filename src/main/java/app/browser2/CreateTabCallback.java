package app.browser2;

import app.tabs.model.UrlProvider;

public class CreateTabCallback implements f.a.a.e.c_2 {
    public final BrowserPresenter presenter;
    
    public CreateTabCallback(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void a(Object o) {
        BrowserPresenter presenter = this.presenter;
        UrlProvider tab = (UrlProvider) o;
        
        int tabCount = presenter.getTabCount();
        // Appended after the last tab, with false passed for activate.
        presenter.view.addTab(tab, tabCount, false);
        q.a.a.d.a("create tab", new Object[0]);
    }
}
