package app.browser2;

import android.view.View;

/** Click listener for the save button; delegates to the dialog. */
public class SaveQrClickListener implements View.OnClickListener {
    public final QrCodeDialogFragment dialog;

    public SaveQrClickListener(QrCodeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Goes through onSaveClicked, so a click runs the same permission check as a retried save.
        dialog.onSaveClicked();
    }
}
