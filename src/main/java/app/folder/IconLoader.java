package app.folder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import io.reactivex.rxjava3.functions.Function;

import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;

/**
 * Copies the picked image into the cache and decodes it as the owner's custom icon. FALSE means
 * the cache file could not be prepared.
 */
public class IconLoader implements Function {

    public final ShortcutDialogFragment owner;

    public IconLoader(ShortcutDialogFragment owner) {

        this.owner = owner;
    }

    @Override
    public final Object apply(Object input) {
        ShortcutDialogFragment owner = this.owner;
        Uri uri = (Uri) input;
        String outputPath = getCacheDirectory(owner.requireContext());
        if (null == outputPath) {
            return Boolean.FALSE;
        }

        File outputFile = new File(outputPath);

        // delete the previous icon
        if (outputFile.exists() && !outputFile.delete()) {
            return Boolean.FALSE;
        }

        // The previous file is deleted first, so a failed copy cannot leave a stale icon to
        // decode.
        final String selectedFilePath = copyToFile(owner.requireContext(), uri, outputFile);
        // customIcon changes only if both the copy and the resize succeed. TRUE is still returned
        // otherwise, so any earlier custom icon stays.
        if (selectedFilePath != null && !selectedFilePath.isEmpty()
                && LocaleIconUtils.resizeIconFile(outputFile)) {
            owner.customIcon = BitmapFactory.decodeFile(selectedFilePath);
        }
        return Boolean.TRUE;
    }

    /**
     * Returns the path of the cached icon file inside the "icons" subdirectory of the app cache.
     * Uses external storage if available, else internal storage.
     *
     * @return the path, or null if the subdirectory can't be created
     */
    private static String getCacheDirectory(Context context) {
        File cache = context.getExternalCacheDir();

        // If external not available, use internal
        if (cache == null) {
            cache = context.getCacheDir();
        }

        File subdir = new File(cache, "icons");
        if (!subdir.exists() && !subdir.mkdirs()) {
            // Unable to create the sub directory
            return null;
        }
        // A single fixed file name, so each pick replaces the previous icon.
        return new File(subdir, "cache.png").getAbsolutePath();
    }

    /**
     * Writes the contents of a given Uri to a file.
     */
    private static String copyToFile(
            Context context,
            Uri inputUri,
            File outputFile) {
        return BrowserUtils.copyUriToFile(context, inputUri, outputFile);
    }
}
