/*
 * Click listener tied to one toolbar button type. A click passes that type to the adapter's
 * listener, and nothing happens when the adapter has no listener.
 */
package app.settings;

import android.view.View;

public class ToolbarClickListener implements View.OnClickListener {
    public final SettingsListFragment.ToolbarAdapter adapter;
    public final int index;
    public ToolbarClickListener(SettingsListFragment.ToolbarAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(View source) {
        final SettingsListFragment.ToolbarAdapter adapter = this.adapter;
        final int index = this.index;
        if (adapter.listener != null) {
            adapter.listener.onTap(index);
        }
    }
}
