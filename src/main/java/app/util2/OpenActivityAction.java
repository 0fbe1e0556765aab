/*
 * Snackbar action callback that launches a stored intent from a stored activity; if the launch
 * throws, it shows a dialog with a string resource message instead.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;

import pridelin.blink.R;

import app.ui.snackbar.Snackbar;
import app.util.AppUtils;

public class OpenActivityAction implements Snackbar.ActionCallback {
    public final Activity activity;
    public final Intent intent;

    public OpenActivityAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public final void onAction() {
        Activity activity = this.activity;
        Intent intent = this.intent;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception from startActivity is caught here, so pressing the action shows the
            // dialog rather than propagating the error.
            AppUtils.showDialogOnUiThread(activity, activity.getResources().getString(R.string.pw), null, null);
        }
    }
}
