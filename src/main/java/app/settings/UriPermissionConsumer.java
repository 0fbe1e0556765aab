/*
 * Handles an activity result that carries a Uri: it takes a persistable read and write grant,
 * stores the Uri string as the selected Uri in settings and refreshes the homepage item. A null
 * result changes nothing.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public class UriPermissionConsumer implements ActivityResultCallback {
    public final GeneralSettingsPresenter host;
    public UriPermissionConsumer(GeneralSettingsPresenter host) {
        this.host = host;
    }

    @Override
    public final void onActivityResult(Object o) {
        final GeneralSettingsPresenter host = this.host;
        Uri uri = (Uri) o;
        if (uri != null) {
            // takePersistableUriPermission keeps access after the app restarts, and it throws
            // SecurityException if the Uri was not granted these flags.
            host.getContext().getContentResolver()
                    .takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            host.getSettings().setSelectedUri(uri.toString());
            host.updateHomepageItem();
        }
    }
}
