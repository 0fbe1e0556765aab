/*
 * A snackbar action that forwards a tap to BrowserFragment.handleAction, holding only the
 * fragment.
 */
package app.browser2;

import app.ui.snackbar.Snackbar.ActionCallback;

public class PresenterCallback implements ActionCallback {
    public final BrowserFragment presenter;
    
    public PresenterCallback(BrowserFragment fragment) {
        presenter = fragment;
    }
    
    @Override
    public final void onAction() {
        presenter.handleAction();
    }
}
