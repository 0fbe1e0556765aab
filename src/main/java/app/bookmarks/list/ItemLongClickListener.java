/*
 * Opens an anchored item menu on a long press, unless the fragment's selection is active. The row
 * position is read from the holder at press time, and the item is fetched from the fragment's view
 * model, not from the adapter list. Folders with id 0 or less get a three-entry menu handled by
 * EntryLongClickListener. Every other eligible item gets a seven-entry menu handled by
 * EntryClickListener, which also receives the position.
 */
package app.bookmarks.list;

import android.view.View;

import pridelin.blink.R;

import app.bookmarks.ui.BookmarksFragment;
import app.bookmarks.ui.BookmarksFragment.ItemLongClickHandler;
import app.bookmarks.ui.EntryClickListener;
import app.bookmarks.ui.EntryLongClickListener;
import app.bookmarks.ui.ItemListViewModel;
import app.config.HistoryItem;
import app.dialog.DialogBuilder;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final BookmarkAdapter adapter;
    public final BookmarkAdapter.BookmarkViewHolder holder;

    public ItemLongClickListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public final boolean onLongClick(View v) {

        boolean handled = false;

        BookmarkAdapter.LongClickCallback callback = adapter.longClickCallback;
        if (callback != null) {

            ItemLongClickHandler longClickHandler = (ItemLongClickHandler) callback;

            BookmarksFragment fragment = longClickHandler.fragment;

            // During active selection nothing is shown, and false is returned so the press counts
            // as unhandled.
            if (!fragment.selection.active) {
                final ItemListViewModel viewModel = fragment.viewModel;

                int position = holder.getAdapterPosition();
                final HistoryItem item = viewModel.getItem(position);
                if (item != null && (!"folder://".equals(item.getUrl()) || item.id > 0)) {
                    handled = true;
                    // Only items that isFolder() reports as folders and whose id is 0 or less get
                    // the short menu; every other item that passed the check above gets the full
                    // list.
                    if (item.isFolder() && item.id <= 0) {
                        DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
                        builder.setItems(
                                new String[]{fragment.getString(R.string.x),
                                        fragment.getString(R.string.b),
                                        fragment.getString(R.string.s)},
                                new EntryLongClickListener(fragment, item, position));
                        builder.showAnchored(v);
                    } else {
                        DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
                        builder.setItems(new String[]{
                                        fragment.getString(R.string.a_),
                                        fragment.getString(R.string.aa),
                                        fragment.getString(R.string.x),
                                        fragment.getString(R.string.b),
                                        fragment.getString(R.string.s),
                                        fragment.getString(R.string.n),
                                        fragment.getString(R.string.an)},
                                new EntryClickListener(fragment, item, position));
                        builder.showAnchored(v);
                    }
                }
            }

        }

        // True only when a menu was shown, so the view system skips its default long-press
        // handling only in that case.
        return handled;
    }

}
