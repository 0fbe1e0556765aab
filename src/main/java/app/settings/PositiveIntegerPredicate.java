/*
 * Shared stateless RxJava filter that accepts an Integer only when it is greater than zero. It
 * rejects 0 and negatives, and a non-Integer argument fails the cast.
 */
package app.settings;

import io.reactivex.rxjava3.functions.Predicate;

public final class PositiveIntegerPredicate implements Predicate
{
    public static final PositiveIntegerPredicate POSITIVE = new PositiveIntegerPredicate();

    @Override
    public final boolean test(Object i) {
        int integer = (Integer) i;
        int value = SettingsEditFragment.DEFAULT_VALUE;
        return (integer > 0);
    }
}
