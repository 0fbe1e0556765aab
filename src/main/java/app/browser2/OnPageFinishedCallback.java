/*
 * A snackbar action that has the fragment's thumbnailer capture with the fragment's context;
 * requireContext throws if the fragment is detached.
 */
package app.browser2;

import app.ui.snackbar.Snackbar.ActionCallback;

public class OnPageFinishedCallback implements ActionCallback {
    public final BrowserFragment presenter;
    
    public OnPageFinishedCallback(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void onAction() {
        presenter.thumbnailer.capture(presenter.requireContext());
    }
}
