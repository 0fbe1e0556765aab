/*
 * Makes each row of the controller's device list clickable as it attaches to the window. The click
 * reads the row's current adapter position and passes it to PlayerController.selectDevice.
 * Detaching does nothing.
 */
package app.player.control;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAdapter.ItemViewHolder;

public class ItemAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final PlayerController owner;
    public ItemAttachListener(PlayerController controller) { this.owner = controller; }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        final ItemViewHolder holder = (ItemViewHolder) owner.deviceList.getChildViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the position follows later changes to the list; a
                // negative value means the row has no position and is ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                PlayerController.selectDevice(owner, position);
            }
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // not implemented
    }

}
