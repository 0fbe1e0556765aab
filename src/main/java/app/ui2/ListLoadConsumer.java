package app.ui2;

import java.util.List;

/**
 * Replaces contents in place because the adapter holds this same list instance.
 */
public class ListLoadConsumer implements f.a.a.e.c_2 {
    public final ListFragment fragment;

    public ListLoadConsumer(ListFragment frag) {
        fragment = frag;
    }

    @Override
    public final void a(Object obj) {
        ListFragment frag = fragment;
        List list = (List) obj;
        frag.items.clear();
        frag.items.addAll(list);
        frag.adapter.a_4.b();
    }

}
