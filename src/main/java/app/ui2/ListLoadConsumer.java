/*
 * Replaces the contents of the fragment's items with the loaded favorites, keeping the list the
 * adapter was built on, then redraws the whole grid.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class ListLoadConsumer implements Consumer {
    public final ListFragment fragment;

    public ListLoadConsumer(ListFragment frag) {
        fragment = frag;
    }

    @Override
    public final void accept(Object obj) {
        ListFragment frag = fragment;
        List list = (List) obj;
        frag.items.clear();
        frag.items.addAll(list);
        frag.adapter.notifyDataSetChanged();
    }

}
