/*
 * Passes a click on a list row on to the fragment's menu handler, along with the position and
 * ScriptMeta captured for that row.
 */
package app.script;

import android.view.View;
import android.widget.AdapterView;

import app.script.model.ScriptMeta;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        // The clicked index is not used here; the captured position goes in its place, together
        // with the row id.
        owner.onItemMenuClick(position, item, id);
    }

    public final ScriptListFragment owner;
    public final int position;
    public final ScriptMeta item;

    public ItemClickListener(ScriptListFragment owner, int position, ScriptMeta item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }
}
