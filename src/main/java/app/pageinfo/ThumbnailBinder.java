/*
 * RxJava consumer that sets each delivered bitmap on one fixed ImageView, the tab card's preview;
 * the adapter argument is not kept.
 */
package app.pageinfo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.reactivex.rxjava3.functions.Consumer;

public class ThumbnailBinder implements Consumer<Bitmap> {
    public final ImageView thumbView;

    public ThumbnailBinder(TabAdapter adapter, ImageView thumbView) {
        this.thumbView = thumbView;
    }

    @Override
    public void accept(Bitmap bitmap) throws Throwable {
        this.thumbView.setImageBitmap(bitmap);
    }
}
