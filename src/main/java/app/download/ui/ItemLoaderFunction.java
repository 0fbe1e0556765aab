/*
 * Mapping step for the import pipeline's flatMap: each selected subscription becomes the
 * observable from loadScriptMetadata, which emits its row index or -1.
 */
package app.download.ui;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import adblock.rule.Subscription;

public class ItemLoaderFunction implements Function<Subscription, Observable<Integer>> {
    public final ScriptListFragment fragment;

    public ItemLoaderFunction(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Observable<Integer> apply(Subscription item) {
        return fragment.loadScriptMetadata(item);
    }
}
