/*
 * Opens the content URI through the fragment's ContentResolver and decodes the stream into a
 * Bitmap on the calling thread; the stream is closed by try-with-resources. Missing files and I/O
 * errors are printed and give null, as does an undecodable stream. As the source of
 * Maybe.fromCallable, a null result makes the Maybe complete empty.
 */
package app.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class BitmapLoader implements Callable {
    public final ScannerFragment fragment;
    public final Uri uri;

    public BitmapLoader(ScannerFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final Object call() {
        Bitmap bitmap;

        try (InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }
}
