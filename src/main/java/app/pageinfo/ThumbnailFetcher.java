/*
 * When subscribed, builds a tab's icon bitmap from its URL and title through LocaleIconUtils,
 * emits it once and completes; TabAdapter runs this on the io scheduler.
 */
package app.pageinfo;

import android.content.Context;
import android.graphics.Bitmap;

import app.util2.LocaleIconUtils;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class ThumbnailFetcher implements ObservableOnSubscribe<Bitmap> {
    public final Context context;
    public final String title;
    public final String url;

    public ThumbnailFetcher(TabAdapter adapter, Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
        Bitmap icon = LocaleIconUtils.createIconBitmap(this.context, this.url, this.title);
        // A null bitmap is not delivered as an item: RxJava 3 turns onNext(null) into an error,
        // which goes to the adapter's error consumer.
        emitter.onNext(icon);
        emitter.onComplete();
    }
}
