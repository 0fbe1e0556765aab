/*
 * Reports a Boolean permission result. A grant runs onGranted if it is set. A denial shows a
 * Snackbar whose action, OpenAppSettingsAction2, opens this app's system settings page.
 */
package app.util2;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.snackbar.Snackbar;
import pridelin.blink.R;

/**
 * Runs the action when the permission is granted, otherwise offers to open the app settings.
 */
public class PermissionResultCallback implements ActivityResultCallback {
    public final Runnable onGranted;
    /**
     * Despite its name, this field holds a Fragment; its host activity is fetched only when a
     * denial has to be reported.
     */
    public final Fragment activity;

    public PermissionResultCallback(Runnable onGranted, Fragment activity) {
        this.onGranted = onGranted;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        Runnable pendingRequest = onGranted;
        Fragment fragment = activity;
        if ((Boolean) o) {
            if (pendingRequest != null) {
                pendingRequest.run();
            }
        } else {
            // The Snackbar and the settings action both use the fragment's current host activity.
            FragmentActivity activity1 = fragment.getActivity();
            new Snackbar(activity1, R.string.cl, android.R.string.ok,
                    new OpenAppSettingsAction2(activity1)).show();
        }
    }
}
