/*
 * Fetches all favorites from the fragment's repository; ListFragment runs it on an io thread.
 */
package app.ui2;

import java.util.concurrent.Callable;

public class ListLoadCallable implements Callable {
    public final ListFragment fragment;

    public ListLoadCallable(ListFragment frag) {
        fragment = frag;
    }

    @Override
    public final Object call() {
        return fragment.repository.getAllFavorites();
    }

}
