/*
 * Produces a tab's preview bitmap for TabAdapter. It first asks the tab to capture one for the
 * URL, then falls back to the shared disk cache, and emits at most one bitmap before completing.
 */
package app.pageinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.browser.cache.DiskCache;
import app.tabs.model.Tab;
import app.util.AppUtils;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class ThumbnailLoader implements ObservableOnSubscribe<Bitmap> {
    public final Tab cache;
    public final String url;
    public final String thumbKey;

    public ThumbnailLoader(TabAdapter adapter, Tab tab, String url, String thumbKey) {
        this.cache = tab;
        this.url = url;
        this.thumbKey = thumbKey;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
        Bitmap thumbnail = this.cache.captureThumbnail(this.url);
        if (thumbnail == null) {
            DiskCache diskCache = AppUtils.sharedCache;
            String key = "BP_" + this.thumbKey;
            byte[] data;
            // A missing or zero-length cache entry counts as no thumbnail; a decoded one is stored
            // back on the tab with setThumbnail.
            if (diskCache.read(key) != null && (data = diskCache.read(key)).length != 0) {
                thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                thumbnail = null;
            }
            if (thumbnail != null) {
                this.cache.setThumbnail(thumbnail);
            }
        }

        // Emitted only when non-null, because RxJava 3 rejects null items. When nothing is found,
        // the stream just completes and the cleared preview stays empty.
        if (thumbnail != null) {
            emitter.onNext(thumbnail);
        }

        emitter.onComplete();
    }
}
