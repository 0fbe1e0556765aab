/*
 * Forwards a row tap to the bookmarks fragment. It casts the adapter's click callback to
 * ItemClickHandler and calls onBookmarkClick with the bound holder. The callback is read at click
 * time, and a null callback makes the tap do nothing.
 */
package app.bookmarks.list;

import android.view.View;

import app.bookmarks.ui.BookmarksFragment.ItemClickHandler;

public class ItemClickListener implements View.OnClickListener {
    public final BookmarkAdapter adapter;
    public final BookmarkAdapter.BookmarkViewHolder holder;

    public ItemClickListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public final void onClick(View v) {

        BookmarkAdapter.ClickCallback callback = adapter.clickCallback;
        if (callback != null) {
            ItemClickHandler clickHandler = (ItemClickHandler) callback;
            clickHandler.fragment.onBookmarkClick(holder);
        }

    }

}
