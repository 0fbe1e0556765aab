/*
 * Forwards each action-bar item click to the owning OfflinePagesFragment through onActionClicked,
 * passing only the item and not the view.
 */
package app.bookmarks.ui;

import android.view.View;

import app.player.controls.ActionBar;

public class ItemSelectionListener implements ActionBar.OnActionClickListener {
    public final OfflinePagesFragment fragment;

    public ItemSelectionListener(OfflinePagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(View view, ActionBar.Item item) {
        this.fragment.onActionClicked(item);
    }
}
