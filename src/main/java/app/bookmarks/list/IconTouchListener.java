package app.bookmarks.list;

import android.view.MotionEvent;
import android.view.View;

import app.bookmarks.ui.BookmarksFragment;
import app.bookmarks.ui.BookmarksFragment.TouchHandler;

/**
 * Same as ItemTouchListener, but bound to the row icon. The isFolder flag is captured at bind
 * time, so folder rows never reach touchHelper.startDrag from here.
 */
public class IconTouchListener implements View.OnTouchListener {
    public final BookmarkAdapter adapter;
    public final boolean isFolder;
    public final BookmarkAdapter.BookmarkViewHolder holder;

    public IconTouchListener(BookmarkAdapter adapter, boolean isFolder, BookmarkAdapter.BookmarkViewHolder holder) {
        this.adapter = adapter;
        this.isFolder = isFolder;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!isFolder && event.getAction() == MotionEvent.ACTION_DOWN) {
            BookmarkAdapter.TouchCallback callback = adapter.touchCallback;
            if (callback != null) {
                BookmarksFragment fragment = ((TouchHandler) callback).fragment;
                if (!fragment.hasQuery()) {
                    fragment.touchHelper.startDrag(holder);
                }
            }
        }
        // Not consumed, so the touch still reaches the row's click and long-click listeners.
        return false;
    }

}
