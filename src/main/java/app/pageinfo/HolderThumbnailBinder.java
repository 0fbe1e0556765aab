/*
 * RxJava consumer that puts a loaded bitmap into a tab row's R.id.ca image view, looking that view
 * up from the holder on each delivery rather than keeping a reference to it.
 */
package app.pageinfo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.reactivex.rxjava3.functions.Consumer;
import pridelin.blink.R;
import list.widget.BaseViewHolder;

public class HolderThumbnailBinder implements Consumer<Bitmap> {
    public final BaseViewHolder holder;

    public HolderThumbnailBinder(TabAdapter adapter, BaseViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void accept(Bitmap bitmap) throws Throwable {
        ImageView iconView = (ImageView) this.holder.findView(R.id.ca);
        iconView.setImageBitmap(bitmap);
    }
}
