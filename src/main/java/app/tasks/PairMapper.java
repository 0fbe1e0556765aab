package app.tasks;

import android.util.Pair;

import io.reactivex.rxjava3.functions.Function;

/**
 * Maps a (target, text) pair to the combined target
 */
public final class PairMapper implements Function {

    public static final PairMapper INSTANCE = new PairMapper();

    @Override
    public final Object apply(Object o) {
        // The input must be a Pair of Target and String. Anything else throws ClassCastException.
        Pair pair = (Pair) o;
        return ActivityHelper.combine((ActivityHelper.Target) pair.first, (String) pair.second);
    }
}
