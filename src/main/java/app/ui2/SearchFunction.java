/*
 * Maps a URL to the favorite stored under it; ResultFragment applies it on an io thread before
 * ResultBindConsumer binds the result.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Function;

public class SearchFunction implements Function {
    public final ResultFragment fragment;

    public SearchFunction(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final Object apply(Object obj) {
        ResultFragment frag = fragment;
        String str = (String) obj;
        return frag.repository.findFavoriteByUrl(str);
    }

}
