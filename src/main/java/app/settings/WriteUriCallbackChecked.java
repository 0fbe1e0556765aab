/*
 * Receives the Uri from an activity result and runs JsonExportTask on a background thread with the
 * presenter and an output stream to it. This happens only when both the Uri and the opened stream
 * are non-null; otherwise nothing happens and no message is shown.
 */
package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.io.OutputStream;
import java.util.Objects;

import app.util2.BrowserUtils;

public class WriteUriCallbackChecked implements ActivityResultCallback {
    public final GeneralSettingsPresenter owner;

    public WriteUriCallbackChecked(GeneralSettingsPresenter generalSettingsPresenter) {
        this.owner = generalSettingsPresenter;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        GeneralSettingsPresenter generalSettingsPresenter = this.owner;
        Uri uri = (Uri) obj;
        Objects.requireNonNull(generalSettingsPresenter);
        if (uri != null) {
            OutputStream openUriOutputStream = BrowserUtils.openUriOutputStream(generalSettingsPresenter.getContext(), uri);
            // JsonExportTask is handed only an open stream; if opening fails, the task is never
            // created.
            if (openUriOutputStream != null) {
                BrowserUtils.runInBackground(new JsonExportTask(generalSettingsPresenter, openUriOutputStream, null));
            }
        }
    }
}
