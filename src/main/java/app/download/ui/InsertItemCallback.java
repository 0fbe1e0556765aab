/*
 * Receives each row index that the import pipeline emits on the main thread, marks the list as
 * having unsaved edits and refreshes that row.
 */
package app.download.ui;

import io.reactivex.rxjava3.functions.Consumer;

public class InsertItemCallback implements Consumer<Integer> {
    public final ScriptListFragment fragment;

    public InsertItemCallback(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Integer position) {
        ScriptListFragment fragment = this.fragment;
        fragment.mDirty = true;
        fragment.mAdapter.notifyItemChanged(position);
    }
}
