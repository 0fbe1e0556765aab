/*
 * Filter used when scanning default lists: it keeps only subscriptions that List.contains does not
 * find among the fragment's current rows.
 */
package app.download.ui;

import io.reactivex.rxjava3.functions.Predicate;
import adblock.rule.Subscription;

public class NotInListPredicate implements Predicate<Subscription> {
    public final ScriptListFragment fragment;

    public NotInListPredicate(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean test(Subscription item) {
        return !fragment.mItems.contains(item);
    }
}
