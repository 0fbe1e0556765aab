/*
 * Builds an ARGB_8888 bitmap from a raw pixel buffer and stores it in the shared cache under the
 * key prefixed with BP_.
 */
package app.browser.cache;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import app.util.AppUtils;
import app.util.StringUtils;

public class BufferBitmapTask implements Runnable {
    public final int width;
    public final int height;
    public final ByteBuffer buffer;
    public final String key;

    public BufferBitmapTask(int width, int height, ByteBuffer buffer, String key) {
        this.width = width;
        this.height = height;
        this.buffer = buffer;
        this.key = key;
    }

    @Override
    public void run() {
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        // The buffer must hold width*height*4 bytes from its position; for example, 100x50 needs
        // 20000.
        bitmap.copyPixelsFromBuffer(this.buffer);
        AppUtils.sharedCache.write(StringUtils.newBuilder("BP_").append(key).toString(), bitmap);
        // The pixel memory is freed once written, so the bitmap must not be used afterward.
        bitmap.recycle();
    }
}
