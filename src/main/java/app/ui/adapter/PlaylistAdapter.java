/*
 * RecyclerView adapter that shows each UPnP device in the list as one row with its friendly name,
 * marking the row at selectedIndex with the selected text color, a light gray background and a
 * check icon. Rows come from the item_lv_main layout, wrapped in ItemViewHolder, and
 * onBindViewHolder hands binding to that holder. The list is stored as passed, not copied.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.settings.AppSettings;
import app.util.view.ViewUtils;
import pridelin.blink.R;

import org.fourthline.cling.model.meta.Device;

public class PlaylistAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Raw list; bindData casts each element to Device.
     */
    public List items;
    public int selectedIndex;

    public PlaylistAdapter(Context context, List<Device> playList){
        this.context =context;
        this.items=playList;
        AppSettings.getInstance();
        // Starts at 0, so the first row appears selected until the field is changed.
        this.selectedIndex = 0;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        if(items==null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder)holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        View view =layoutInflater.inflate(R.layout.item_lv_main,parent,false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        void bindData(int position){
            Device item = (Device) items.get(position);
            nameView.setText(item.getDetails().getFriendlyName());
            boolean selected= (selectedIndex == getAdapterPosition());
            nameView.setTextColor(selected?context.getResources().getColor(R.color.text_selected):Color.BLACK);
            itemView.setBackgroundColor(selected?Color.LTGRAY:Color.TRANSPARENT);
            ViewUtils.setTextIcon(context, nameView, selected? R.drawable.svg_ok: R.drawable.empty);
        }

        public ItemViewHolder(View view){
            super(view);
            nameView= view.findViewById(R.id.tv_name_item);

        }
    }
}
