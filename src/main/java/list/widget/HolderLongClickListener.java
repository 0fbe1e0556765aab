/*
 * Passes a long press on a row to the adapter's long-click listener, using the holder's current
 * adapter position rather than the position it had at bind time.
 */
package list.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HolderLongClickListener implements View.OnLongClickListener {

    public final BaseRecyclerAdapter adapter;
    public final BaseViewHolder viewHolder;


    public HolderLongClickListener(BaseRecyclerAdapter adapter, BaseViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }


    @Override
    public final boolean onLongClick(View v) {
        BaseRecyclerAdapter recyclerAdapter = adapter;
        RecyclerView.ViewHolder h = viewHolder;
        BaseRecyclerAdapter.OnItemLongClickListener listener = recyclerAdapter.longClickListener;
        // With no listener set, this returns false and leaves the press unconsumed.
        return listener != null && listener.onItemLongClick(v, h.getAdapterPosition());
    }

}
