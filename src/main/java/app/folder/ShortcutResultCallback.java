/*
 * Receives IconLoader's Boolean on the main thread. IconLoader can return true without decoding an
 * icon, so the preview changes only when customIcon is set.
 */
package app.folder;

import android.graphics.Bitmap;
import io.reactivex.rxjava3.functions.Consumer;

public class ShortcutResultCallback implements Consumer {

    public final ShortcutDialogFragment owner;

    public ShortcutResultCallback(ShortcutDialogFragment owner) {

        this.owner = owner;
    }

    @Override
    public final void accept(Object result) {
        ShortcutDialogFragment owner = this.owner;
        Boolean success = (Boolean) result;
        if (success) {
            Bitmap customIcon = owner.customIcon;
            if (null != customIcon)
                owner.iconView.setImageBitmap(customIcon);
        }
    }
}
