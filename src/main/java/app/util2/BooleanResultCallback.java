/*
 * Turns a Boolean activity result, such as a permission request's, into a call to one of two
 * optional actions: true runs onGranted, false runs onDenied, and a null action is skipped.
 */
package app.util2;

import androidx.activity.result.ActivityResultCallback;

public class BooleanResultCallback implements ActivityResultCallback {
    public final Runnable onGranted;
    public final Runnable onDenied;

    public BooleanResultCallback(Runnable onGranted, Runnable onDenied) {
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    /**
     * The result must be a Boolean; a null result would throw when it is unboxed for the if.
     */
    @Override
    public final void onActivityResult(Object o) {
        Runnable permissionDeniedCallback = onDenied;
        Runnable permissionGranted = onGranted;
        if ((Boolean) o) {
            if (permissionGranted != null) {
                permissionGranted.run();
            }
        } else if (permissionDeniedCallback != null) {
            permissionDeniedCallback.run();
        }
    }
}
