/*
 * Dialog result callback that starts the stored intent from the stored context, whatever view or
 * result it is given.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.dialog.DialogBuilder;

/**
 * Launch intent click listener for dialogs
 */
public class LaunchIntentClickListener implements DialogBuilder.ResultCallback {
    public final Context context;
    public final Intent intent;

    public LaunchIntentClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        // From a non-Activity context, Android requires FLAG_ACTIVITY_NEW_TASK on the intent for
        // this call to succeed.
        context.startActivity(intent);
    }
}
