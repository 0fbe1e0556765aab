/*
 * Shows a RecyclerView list of HistoryItem bookmarks and folders, binding each row's title,
 * optional folder subtitle, icon, drag handle and checkbox from the public items list and two
 * display flags. Each bind attaches new click, long-click and touch listeners that keep this
 * adapter and the holder. Those listeners read the callback fields only when an event fires, so
 * callbacks can be set after rows are bound. Changes to selectionMode or showDescriptions reach a
 * row only when it is bound again, so callers must notify the adapter after changing them.
 */
package app.bookmarks.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

import app.bookmarks.ui.BookmarksFragment.SelectionHandler;
import app.config.HistoryItem;
import app.util.AppUtils;

public class BookmarkAdapter extends RecyclerView.Adapter {

    /**
     * Read by position in onBindViewHolder and sized by getItemCount. Callers that replace or edit
     * it directly must notify the adapter themselves; removeItem is the only path here that
     * notifies.
     */
    public List<HistoryItem> items = new ArrayList<>();
    public ClickCallback clickCallback;
    public LongClickCallback longClickCallback;
    public SelectionCallback selectionCallback;
    public TouchCallback touchCallback;
    /**
     * When true, non-folder rows show the menu handle and the checkbox, and the checkbox mirrors
     * the fragment's selection state.
     */
    public boolean selectionMode = false;
    /**
     * When true, an item with a non-empty folder name shows that name as the row subtitle;
     * otherwise the subtitle is GONE.
     */
    public boolean showDescriptions = false;

    public interface ClickCallback {
        void onClick(RecyclerView.ViewHolder holder);

        void onIconClick(RecyclerView.ViewHolder holder);
    }

    public interface LongClickCallback {
        void onLongClick(RecyclerView.ViewHolder holder);

        void onIconTouch(RecyclerView.ViewHolder holder);
    }

    public interface SelectionCallback {
        void onSelect(RecyclerView.ViewHolder holder);

        boolean isSelectionActive();

        boolean isSelected(int position);
    }

    public interface TouchCallback {
        boolean onNeedDrag();

        void onActiveDrag(RecyclerView.ViewHolder holder);
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;
        public final ImageView menuView;
        public final CheckBox checkBox;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.setting_item_title);
            subtitleView = itemView.findViewById(R.id.f5);
            iconView = itemView.findViewById(R.id.ca);
            menuView = itemView.findViewById(R.id.cb);
            checkBox = itemView.findViewById(R.id.setting_item_check);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only creates BookmarkViewHolder.
        final BookmarkViewHolder itemHolder = (BookmarkViewHolder) holder;

        HistoryItem item = items.get(position);

        final Context context = itemHolder.iconView.getContext();
        // Titles longer than 256 characters are shortened with an ellipsis, and the shortened text
        // is also used in the folder content description.
        final String title = AppUtils.truncateWithEllipsis(item.getTitle(), 256);
        itemHolder.titleView.setText(title);
        final boolean folder = item.getUrl().startsWith("folder://");
        // Non-folder rows get a null description, so a recycled view cannot keep a folder label
        // from an earlier bind.
        itemHolder.titleView.setContentDescription(folder ? context.getString(R.string.dw, title) : null);
        if (showDescriptions && item.folder != null && !item.folder.isEmpty()) {
            itemHolder.subtitleView.setText(item.folder);
            itemHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.subtitleView.setVisibility(View.GONE);
        }
        itemHolder.iconView.setImageResource(folder ? R.drawable.svg_folder : R.drawable.svg_bookmark);
        ViewCompat.setImportantForAccessibility(itemHolder.iconView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        itemHolder.itemView.setOnClickListener(new ItemClickListener(this, itemHolder));
        itemHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, itemHolder));
        // One value drives both the handle and the checkbox. A bookmark in selection mode shows
        // both; a folder, or any row outside selection mode, shows neither.
        final int visibility = folder || !selectionMode ? View.GONE : View.VISIBLE;
        itemHolder.menuView.setVisibility(visibility);
        itemHolder.menuView.setOnTouchListener(new ItemTouchListener(this, itemHolder));
        // The folder flag is captured here, so the icon listener never starts a drag for a folder
        // row.
        itemHolder.iconView.setOnTouchListener(new IconTouchListener(this, folder, itemHolder));
        itemHolder.checkBox.setVisibility(visibility);
        if (selectionMode) {
            // The checkbox is display-only, so taps go to the row's own click listener instead of
            // toggling the box.
            itemHolder.checkBox.setClickable(false);
            itemHolder.checkBox.setFocusable(false);
            // The checked state comes from the fragment's isPositionSelected, reached through the
            // SelectionHandler cast; with no selection callback the box is unchecked.
            itemHolder.checkBox.setChecked(selectionCallback != null &&
                    ((SelectionHandler) selectionCallback).fragment.isPositionSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a6, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Negative or too-large indexes are ignored. A valid removal notifies a one-item range so
     * RecyclerView animates just that row.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            BookmarkAdapter.this.notifyItemRangeRemoved(index, 1);
        }
    }

}
