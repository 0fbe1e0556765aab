/*
 * Receives the index emitted after a single-row download; -1, meaning failure or no row with that
 * URL, is ignored; otherwise the row is marked dirty and refreshed.
 */
package app.download.ui;

import io.reactivex.rxjava3.functions.Consumer;

public class ItemUpdateCallback implements Consumer<Integer> {
    public final ScriptListFragment fragment;

    public ItemUpdateCallback(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Integer position) {
        ScriptListFragment fragment = this.fragment;
        if (position >= 0) {
            fragment.mDirty = true;
            fragment.mAdapter.notifyItemChanged(position);
        }
    }
}
