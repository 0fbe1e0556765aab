/*
 * Keeps a script's enabled state in step with its switch, setting the in-memory ScriptMeta and the
 * database entry with the same id.
 */
package app.script;

import android.widget.CompoundButton;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptMeta;

import java.util.Objects;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        ScriptListFragment.ScriptAdapter owner = this.owner;
        ScriptMeta item = this.item;
        // A null adapter fails here with a NullPointerException, before the item is touched.
        Objects.requireNonNull(owner);
        item.enabled = checked;
        // Reaches the store through the adapter's fragment, and the cast requires that store to be
        // a ScriptDatabase.
        DataStore store = owner.fragment.repository;
        int id = item.id;
        ((ScriptDatabase) store).setEnabled(id, checked);
    }

    public final ScriptListFragment.ScriptAdapter owner;
    public final ScriptMeta item;

    public CheckedChangeListener(ScriptListFragment.ScriptAdapter owner, ScriptMeta item) {
        this.owner = owner;
        this.item = item;
    }
}
