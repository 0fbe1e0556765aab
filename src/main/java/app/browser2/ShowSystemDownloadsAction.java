package app.browser2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import app.ui.snackbar.Snackbar;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * Opens the system's downloads screen, after a download was handed to the system download
 * manager. Without such a screen a message says that nothing can open it.
 */
public class ShowSystemDownloadsAction implements Snackbar.ActionCallback {
    public final BrowserFragment fragment;

    public ShowSystemDownloadsAction(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        Context context = fragment.requireContext();
        try {
            context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        } catch (Exception e) {
            AppUtils.showToast(context, R.string.pw);
        }
    }
}
