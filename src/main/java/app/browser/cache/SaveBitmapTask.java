package app.browser.cache;

import android.graphics.Bitmap;

import app.browser.executor.MainExecutor;
import app.util.AppUtils;
import app.util.text.StringUtils;

/**
 * Writes the bitmap to the shared cache under the key prefixed with BP_, then posts the callback
 * to the main executor.
 */
public class SaveBitmapTask implements Runnable {
    public final ResultCallback callback;
    public final String key;
    public final Bitmap bitmap;

    public SaveBitmapTask(String key, Bitmap bitmap, ResultCallback callback) {
        this.key = key;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        AppUtils.sharedCache.write(StringUtils.newBuilder("BP_").append(key).toString(), bitmap);
        MainExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    // The result is true whether or not the write succeeded.
                    callback.onResult(true);
                }
            }
        });
    }
}
