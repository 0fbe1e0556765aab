/*
 * Handles a two-entry export and import menu. Entry 0 asks a document picker to create the export
 * file, named from two strings and the presenter's exportSuffix. If no picker app exists and the
 * device is above Android 9 or storage permission is granted, it writes an .html file into
 * Downloads on a background task instead. Entry 1 opens a picker for an HTML file to import, and
 * other positions do nothing.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.OutputStream;

import pridelin.blink.R;

import app.util.AppUtils;
import app.util2.BrowserUtils;

import timber.log.Timber;

public class ExportItemClickListener implements AdapterView.OnItemClickListener {

    public final GeneralSettingsPresenter fragment;

    public ExportItemClickListener(GeneralSettingsPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        final GeneralSettingsPresenter fragment = this.fragment;
        if (position == 0) {
            // Stays false only when launching the picker throws ActivityNotFoundException.
            boolean handled = false;
            final String name = fragment.getContext().getResources().getString(R.string.br)
                    + "_" + fragment.getContext().getResources().getString(R.string.g) + "_" + fragment.exportSuffix;

            try {
                fragment.textLauncher.launch(name);
                handled = true;
            }
            catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            // without a document picker, write straight into Downloads
            if (!handled && (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ||
                    AppUtils.hasStoragePermission(fragment.getHostFragment(), 1))) {
                final Uri uri = BrowserUtils.createDownloadUri(fragment.getContext(), Environment.DIRECTORY_DOWNLOADS, name + ".html", "text/html");
                // If no download entry can be created, the export is skipped without notice.
                if (uri != null) {
                    final OutputStream stream = BrowserUtils.openUriOutputStream(fragment.getContext(), uri);
                    final String path = BrowserUtils.buildStoragePath(Environment.DIRECTORY_DOWNLOADS, BrowserUtils.getDisplayName(fragment.getContext(), uri));
                    // The stream and the displayed path are both resolved here, on the calling
                    // thread, before the write is handed off.
                    BrowserUtils.runInBackground(new StreamWriteTask(fragment, stream, path));
                }
            }
        }
        else if (position == 1) {
            try {
                fragment.importLauncher.launch(new String[]{"text/html"});
            }
            catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
        }
    }
}
