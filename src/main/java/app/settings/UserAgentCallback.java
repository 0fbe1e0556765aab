/*
 * Receives a user-agent entry loaded in the background and merges it into the list fragment's
 * adapter. A negative position means the entry was not in the list, so it is appended. Otherwise
 * it replaces the row at that position, and if its id matches the current selection it is applied
 * again.
 */
package app.settings;

import list.widget.BaseRecyclerAdapter;
import app.settings.db.SettingsData;

import io.reactivex.rxjava3.functions.Consumer;

public class UserAgentCallback implements Consumer
{
    public final UserAgentListFragment owner;
    public final int position;
    public final int selected;

    public UserAgentCallback(UserAgentListFragment owner0, int result, int position1) {
        owner = owner0;
        position = result;
        selected = position1;
    }

    @Override
    public final void accept(Object obj) {
        UserAgentListFragment owner0 = owner;
        int result = position;
        int position1 = selected;
        SettingsData item = (SettingsData) obj;
        // A position below zero comes from findPositionById finding no matching row, as happens
        // for a newly added entry.
        if(result < 0) {
            BaseRecyclerAdapter<SettingsData> adapter = owner0.adapter;
            int itemCount = adapter.getItemCount();
            adapter.insertItem(itemCount, item);
        } else {
            BaseRecyclerAdapter<SettingsData> adapter = owner0.adapter;
            // replace the entry in place while the position is still valid
            if(result >= 0 && result < adapter.items.size()) {
                adapter.items.set(result, item);
                adapter.notifyItemChanged(result);
            }
            int id = owner0.selectedId;
            // The selected field holds the loaded id. Matching it against selectedId reapplies an
            // edited entry that is in use, so its new content takes effect.
            if(position1 == id) {
                owner0.applyUserAgent(item);
            }
        }
    }
}
