package app.browser2;

import android.app.DownloadManager;
import android.content.Intent;

import app.util2.OpenActivityAction;

/**
 * Opens the system's downloads screen, after a download was handed to the system download
 * manager. Without such a screen a message says that nothing can open it (OpenActivityAction).
 */
public class ShowSystemDownloadsAction extends OpenActivityAction {

    public ShowSystemDownloadsAction(BrowserFragment fragment) {
        super(fragment.requireActivity(), new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }
}
