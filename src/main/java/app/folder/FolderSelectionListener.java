/*
 * Forwards a dialog's result callback to the FolderPickerFragment it holds, passing on the result
 * and dropping the clicked view.
 */
package app.folder;

import android.view.View;

import app.dialog.DialogBuilder;

public class FolderSelectionListener implements DialogBuilder.ResultCallback {

    public final FolderPickerFragment owner;

    public FolderSelectionListener(FolderPickerFragment owner) {

        this.owner = owner;
    }

    @Override
    public final void onResult(View v, DialogBuilder.Result result) {
        this.owner.onResult(result);
    }
}
