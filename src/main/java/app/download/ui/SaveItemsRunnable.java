/*
 * Background save task: it passes the fragment's current rows to the subscription file and reloads
 * the filter engine only when updateSubscriptions returns true.
 */
package app.download.ui;

import java.util.List;

import app.filter.FilterController;
import adblock.rule.Subscription;

public class SaveItemsRunnable implements Runnable {
    public final ScriptListFragment fragment;

    public SaveItemsRunnable(ScriptListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ScriptListFragment fragment = this.fragment;
        FilterController store = fragment.mStore;
        List<Subscription> items = fragment.mItems;
        if (store.engine.subscriptionFile.updateSubscriptions(items)) {
            store.engine.reload();
        }
    }
}
