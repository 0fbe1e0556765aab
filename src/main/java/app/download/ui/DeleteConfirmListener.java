/*
 * Confirmation callback for deleting one row: whatever result the dialog reports, it asks the
 * fragment to delete the row at the position it was created with.
 */
package app.download.ui;

import android.view.View;

import app.dialog.DialogBuilder;

public class DeleteConfirmListener implements DialogBuilder.ResultCallback {
    public final ScriptListFragment fragment;
    public final int position;

    public DeleteConfirmListener(ScriptListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        fragment.deleteItem(position);
    }
}
