/*
 * Rx filter that passes only pairs whose ItemIcon holds a non-null icon, such as FileThumbnailTask
 * results with a preview.
 */
package app.download3;

import androidx.core.util.Pair;

import io.reactivex.rxjava3.functions.Predicate;

public final class PreviewPresentPredicate implements Predicate {

    public static final PreviewPresentPredicate INSTANCE = new PreviewPresentPredicate();

    @Override
    public final boolean test(Object pair) {
        return ((ItemIcon) ((Pair) pair).second).icon != null;
    }

}
