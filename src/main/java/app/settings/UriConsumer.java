/*
 * Result callback for the import picker. When a document was chosen, it opens an input stream for
 * that URI and hands an ImportTask for the presenter to BrowserUtils.runInBackground. A null URI,
 * as returned by a cancelled pick, does nothing.
 */
package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.io.InputStream;

import app.util2.BrowserUtils;

public class UriConsumer implements ActivityResultCallback {

    public final GeneralSettingsPresenter presenter;

    public UriConsumer(GeneralSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onActivityResult(Object obj) {
        GeneralSettingsPresenter p = presenter;
        Uri uri = (Uri)obj;
        if(uri != null) {
            InputStream stream = BrowserUtils.openUriStream(p.getContext(), uri);
            BrowserUtils.runInBackground(new ImportTask(p, stream));
        }
    }
}
