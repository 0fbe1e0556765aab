/*
 * Runs after a snackbar appears and sends the snackbar view an accessibility event.
 */
package app.ui.snackbar;

import android.view.View;

public class FocusRunnable implements Runnable {

    public final View view;

    public FocusRunnable(SnackbarHandler handler, View view) {
        this.view = view;
    }

    public final void run() {
        view.sendAccessibilityEvent(128);
    }
}
