/*
 * Turns DialogBuilder.ListItem objects into text rows, using each item's label as the text and its
 * index as the row id.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pridelin.blink.R;

public class ItemListAdapter extends ArrayAdapter<DialogBuilder.ListItem> {

    /**
     * Read only when a row view is inflated, so a change affects only rows created afterwards.
     */
    public boolean boldTypeface;

    @Override
    public long getItemId(int position) {
        DialogBuilder.ListItem item = getItem(position);
        if(item != null) {
            // Gives the item's own index instead of its position, so item-click listeners receive
            // it as the id; returns -1 when getItem yields null.
            return item.index;
        }
        return -1;
    }

    public static class ItemHolder {
        public TextView text;
    }

    public ItemListAdapter(Context context, List<DialogBuilder.ListItem> items) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, items);
        boldTypeface = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        DialogBuilder.ListItem item = getItem(position);
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.a2, parent, false);
            holder.text = convertView.findViewById(R.id.es);
            holder.text.setTypeface(Typeface.defaultFromStyle(boldTypeface ? Typeface.BOLD : Typeface.NORMAL));
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        holder.text.setText(item.label);

        return convertView;
    }
}
