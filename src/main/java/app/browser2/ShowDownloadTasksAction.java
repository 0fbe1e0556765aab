package app.browser2;

import app.download3.DownloadListFragment;
import app.ui.snackbar.Snackbar;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * Opens the download list over the browser screen, in the activity's fragment container: the
 * action of the "download started" message, and what the notification's DOWNLOADER intent leads
 * to.
 */
public class ShowDownloadTasksAction implements Snackbar.ActionCallback {
    /** The action of the download notifications' taps (DownloadService). */
    public static final String ACTION = "pridelin.blink.DOWNLOADER";
    public final BrowserFragment fragment;

    public ShowDownloadTasksAction(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        AppUtils.replaceFragment(fragment, R.id.fragment_container, DownloadListFragment.class, null,
                DownloadListFragment.class.getSimpleName());
    }
}
