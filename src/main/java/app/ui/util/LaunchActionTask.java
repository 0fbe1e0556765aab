/*
 * Shows a snackbar with a title, message and action callback when run, so the display can be
 * posted for later execution.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;

import app.ui.snackbar.Snackbar;

public class LaunchActionTask implements Runnable {

    public final Context context;
    public final String title;
    public final String message;
    public final Snackbar.ActionCallback callback;

    public LaunchActionTask(Context context, String title, String message, Snackbar.ActionCallback actionCallback) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.callback = actionCallback;
    }

    @Override
    public void run() {
        // The stored context must be an Activity, or the cast throws ClassCastException.
        new Snackbar((Activity) context, title, message, callback).show();
    }
}
