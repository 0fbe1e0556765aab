package settings.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pridelin.blink.R;

/**
 * Displays a list of settings, with optional check boxes for togglable settings.
 *
 */
public class SettingsAdapter extends RecyclerView.Adapter {

    public interface OnSettingClickListener {
        // The screens name their handler onItemClick2 or onItemClick; the adapter calls
        // onSettingClick, which passes the click on to whichever of them the screen overrides.
        default void onSettingClick(View clicked, SettingItem item, int position) { onItemClick2(clicked, item, position); }

        default void onItemClick2(View clicked, SettingItem item, int position) { onItemClick(clicked, item, position); }

        default void onItemClick(View clicked, SettingItem item, int position) { }
    }


    public List<SettingItem> items;
    public OnSettingClickListener listener;


    public SettingsAdapter(List<SettingItem> items) {
        this.items = items;
    }


    /**
     * Get the setting item at the given position.
     *
     * @param pos The position of the requested data in the adapter
     * @return The item at the given position, or null, if no data
     *         was found at the specified position.
     */
    public SettingItem getItem(int pos) {
        // Negative positions are checked too, so the -1 from findPositionById gives null here
        // instead of throwing.
        if (pos >= 0 && pos < items.size())
            return items.get(pos);
        return null;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int pos) {
        // The item's int id is widened to long; nothing here keeps ids unique across items.
        return items.get(pos).itemId;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingViewHolder  h = (SettingViewHolder) holder;
        SettingItem item = items.get(position);

        h.titleView.setText(item.title);
        h.descriptionView.setText(item.description);
        // Null and empty descriptions both hide the view, and GONE frees its space so the title
        // stands alone.
        boolean isEmpty = TextUtils.isEmpty(item.description);
        h.descriptionView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // The checked state is set even when the box is hidden, since a holder is reused for rows
        // of either kind.
        h.checkBox.setChecked(item.isChecked());
        h.checkBox.setVisibility(item.hasFlag(SettingItem.FLAG_TOGGLABLE) ? View.VISIBLE : View.GONE);

        // Disabled rows are dimmed to half opacity as well as disabled.
        h.itemView.setAlpha(item.hasFlag(SettingItem.FLAG_DISABLED) ? 0.5f : 1);
        h.itemView.setEnabled(!item.hasFlag(SettingItem.FLAG_DISABLED));

        h.itemView.setBackgroundResource(R.drawable.s);
        // A new listener is attached on every bind, replacing the one from the row this holder
        // showed before.
        h.itemView.setOnClickListener(new SettingClickListener(this, h));

        // Only positive resources are set; the constructors without an icon pass -1, which clears
        // any icon left from a previous row.
        if (item.iconRes > 0)
            h.iconView.setImageResource(item.iconRes);
        else
            h.iconView.setImageDrawable(null);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View itemView = inflater.inflate(R.layout.a4, parent, false);

        return new SettingViewHolder(itemView);
    }


    public void refreshItem(int pos) {
        notifyItemChanged(pos);
    }


    /**
     * Linear scan that returns the first matching position, or -1 when no item has the id.
     */
    public int findPositionById(int itemId) {
        for (int i = 0, size = items.size(); i < size; i += 1) {
            if (items.get(i).itemId == itemId)
                return i;
        }

        return -1;
    }


    /** Holds the views of a single setting row. */
    public static class SettingViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView descriptionView;
        public final CheckBox checkBox;
        public ImageView iconView;


        public SettingViewHolder(View view) {
            // Views are looked up once per holder, so the inflated row layout must contain all
            // four ids.
            super(view);
            titleView = (TextView) view.findViewById(R.id.setting_item_title);
            descriptionView = (TextView) view.findViewById(R.id.setting_item_description);
            checkBox = (CheckBox) view.findViewById(R.id.setting_item_check);
            iconView = (ImageView) view.findViewById(R.id.setting_item_icon);
        }
    }
}
