/*
 * Confirm-button callback that starts the bookmark upload on the owning CloudFragment; the dialog
 * result and view are not read.
 */
package app.settings;

import android.view.View;

public class BackupClickListener implements app.dialog.DialogBuilder.ResultCallback {
    public final CloudFragment owner;

    public BackupClickListener(CloudFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(View view, app.dialog.DialogBuilder.Result result) {
        owner.uploadBookmarks();
    }
}
