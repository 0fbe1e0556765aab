/*
 * Writes a bitmap to the shared cache under the key prefixed with BP_, on the thread running the
 * task. It then posts to the main-thread executor, so the optional callback receives true on that
 * thread. The bitmap is not recycled here, so the caller keeps ownership of it.
 */
package app.browser.cache;

import android.graphics.Bitmap;

import app.download.core.ComponentHolder;
import app.util.AppUtils;
import app.util.StringUtils;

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
        ComponentHolder.getInstance().getAppExecutors().mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; in that case nothing is reported.
                if (null != callback) {
                    callback.onResult(true);
                }
            }
        });
    }
}
