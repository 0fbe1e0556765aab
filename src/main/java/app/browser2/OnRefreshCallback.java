/*
 * A snackbar action whose tap calls BrowserFragment.refresh, with nothing captured besides the
 * fragment.
 */
package app.browser2;

import app.ui.snackbar.Snackbar.ActionCallback;

public class OnRefreshCallback implements ActionCallback {
    public final BrowserFragment presenter;
    
    public OnRefreshCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void onAction() {
        presenter.refresh();
    }
}
