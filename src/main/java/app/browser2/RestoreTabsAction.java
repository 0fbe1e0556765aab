package app.browser2;

import app.ui.snackbar.Snackbar;

/** The "restore tabs" snackbar action: loads the saved tabs whatever the restore mode says. */
public class RestoreTabsAction implements Snackbar.ActionCallback {
    public final BrowserPresenter presenter;

    public RestoreTabsAction(BrowserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAction() {
        presenter.loadTabs(true);
    }
}
