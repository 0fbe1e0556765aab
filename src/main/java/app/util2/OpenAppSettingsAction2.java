/*
 * Snackbar action that opens the system application details screen for a fixed package URI. It
 * uses the activity given at construction and starts a new task, or reuses the screen if it is
 * already on top.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.ui.snackbar.Snackbar;

public class OpenAppSettingsAction2 implements Snackbar.ActionCallback {

    public final Activity activity;

    public OpenAppSettingsAction2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        Activity activity = OpenAppSettingsAction2.this.activity;

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:pridelin.blink"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
