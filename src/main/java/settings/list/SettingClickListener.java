/*
 * On each click, reads the listener from the adapter at that moment, so a listener set after
 * binding still gets clicks.
 */
package settings.list;

import android.view.View;

/**
 * Forwards clicks on a setting row to the listener of the adapter.
 */
public class SettingClickListener implements View.OnClickListener {

    public final SettingsAdapter adapter;
    public final SettingsAdapter.SettingViewHolder viewHolder;


    public SettingClickListener(SettingsAdapter adapter, SettingsAdapter.SettingViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }


    @Override
    public final void onClick(View view) {
        SettingsAdapter settingsAdapter = adapter;
        SettingsAdapter.SettingViewHolder holder = viewHolder;
        if (settingsAdapter.listener != null) {
            int pos = holder.getBindingAdapterPosition();
            // A negative position (NO_POSITION) means the row no longer maps to an item, for
            // example just after removal, so the click is dropped.
            if (pos < 0) {
                return;
            }
            settingsAdapter.listener.onSettingClick(view, settingsAdapter.items.get(pos), pos);
        }
    }

}
