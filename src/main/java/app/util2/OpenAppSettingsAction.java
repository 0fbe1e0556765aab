/*
 * Snackbar action that opens the system application details settings page for a fixed package
 * name.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.snackbar.ActionCallback;

/**
 * Opens the system details settings page of this app
 */
public class OpenAppSettingsAction implements ActionCallback {

    public final Context context;

    public OpenAppSettingsAction(Context ctx) {
        context = ctx;
    }

    @Override
    public final void onAction() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI is a literal, so the page opened does not follow the running app's
        // package name.
        intent.setData(Uri.parse("package:pridelin.blink"));
        // NEW_TASK allows starting from a non-Activity context, and SINGLE_TOP reuses the settings
        // activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
