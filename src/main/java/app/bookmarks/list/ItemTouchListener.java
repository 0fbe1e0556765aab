package app.bookmarks.list;

import android.view.MotionEvent;
import android.view.View;

import app.bookmarks.ui.BookmarksFragment;
import app.bookmarks.ui.BookmarksFragment.TouchHandler;

/**
 * Bound to the row's menu view. On finger-down, it passes the holder to touchHelper.startDrag, except
 * while the fragment has a search query. Any other action, or a null callback, does nothing.
 */
public class ItemTouchListener implements View.OnTouchListener {
    public final BookmarkAdapter adapter;
    public final BookmarkAdapter.BookmarkViewHolder holder;

    public ItemTouchListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            BookmarkAdapter.TouchCallback callback = adapter.touchCallback;
            if (callback != null) {
                BookmarksFragment fragment = ((TouchHandler) callback).fragment;
                if (!fragment.hasQuery()) {
                    fragment.touchHelper.startDrag(holder);
                }
            }
        }
        // Returning false leaves the event unconsumed, so normal view handling of the touch
        // continues.
        return false;
    }
}
