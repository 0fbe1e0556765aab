/*
 * Acts as a snackbar action callback that opens the system settings details page for the running
 * app, using the package name of the stored context.
 */
package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.snackbar.Snackbar;

public class AppSettingsAction implements Snackbar.ActionCallback {
    public final Context context;

    public AppSettingsAction(Context context) {
        this.context = context;
    }

    // Opens the system details page of this app.
    @Override
    public final void onAction() {
        Context ctx = context;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + ctx.getPackageName());
        intent.setData(uri);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }
}
