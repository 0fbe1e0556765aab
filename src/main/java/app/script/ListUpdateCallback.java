/*
 * Replaces the fragment's script list with each list it receives, then redraws the adapter and
 * sets the loading state from the new contents.
 */
package app.script;

import app.script.model.ScriptMeta;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class ListUpdateCallback implements Consumer {
    @Override
    public final void accept(Object o1) {
        ScriptListFragment owner = this.owner;
        List<ScriptMeta> list = (List<ScriptMeta>) o1;
        owner.scripts.clear();
        owner.scripts.addAll(list);
        owner.adapter.notifyDataSetChanged();
        // An empty result calls setLoading(true); any non-empty result calls setLoading(false).
        owner.setLoading(owner.scripts.isEmpty());
    }

    public final ScriptListFragment owner;

    public ListUpdateCallback(ScriptListFragment owner) {
        this.owner = owner;
    }
}
