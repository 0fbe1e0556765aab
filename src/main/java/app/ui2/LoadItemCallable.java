/*
 * Looks up one favorite by the id captured at construction; ResultFragment runs it off the main
 * thread when its arguments carry an id.
 */
package app.ui2;

import java.util.concurrent.Callable;

public class LoadItemCallable implements Callable {
    public final ResultFragment fragment;
    public final int itemId;

    public LoadItemCallable(ResultFragment frag, int i) {
        fragment = frag;
        itemId = i;
    }

    @Override
    public final Object call() {
        ResultFragment frag = fragment;
        int i = itemId;
        return frag.repository.findFavoriteById(i);
    }

}
