package app.bookmarks.ui;

import android.view.View;

public class ItemSelectionListener implements l.c.e.o.g_2.c_2 {
    public final OfflinePagesFragment fragment;

    public ItemSelectionListener(OfflinePagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(View view, l.c.e.o.g_2.b_2 item) {
        // The clicked view is ignored, and only the item is passed on.
        this.fragment.onActionClicked(item);
    }
}
