package app.bookmarks.ui;

import app.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pridelin.blink.R;

/**
 * Builds the age-range dialog. Entries whose b is 0, or equal to the last shown value, are
 * skipped. dates is indexed by i, so list holds at most five entries. Each ListItem keeps i so
 * deleteEntry can find its entry after the reverse.
 */
public class SortDialogCallback implements f.a.a.e.c_2 {

    public final HistoryFragment fragment;
    public SortDialogCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object list_x) {

        final HistoryFragment fragment = this.fragment;
        final List list = (List) list_x;

        ArrayList<DialogBuilder.ListItem> list_h = new ArrayList<>();

        String[] dates = {
                fragment.Z(R.string.i3),
                fragment.Z(R.string.q0),
                fragment.Z(R.string.q1),
                fragment.Z(R.string.i4),
                fragment.Z(R.string.bj)
        };
        int last_date = 0;

        for (int i = 0, size = list.size(); i < size; i++) {

            int n = (Integer) ((c.e.i.c_2) list.get(i)).b;
            if (n == 0) {
                continue;
            } else if (n == last_date) {
                continue;
            }

            last_date = (Integer) ((c.e.i.c_2) list.get(i)).b;

            String name = fragment.a0(R.string.e9, dates[i], Integer.valueOf(last_date));
            list_h.add(new DialogBuilder.ListItem(i, name));
        }

        Collections.reverse(list_h);

        DialogBuilder builder = DialogBuilder.create(fragment.O0());
        builder.setTitle(R.string.dt);
        builder.setAdapter(list_h, new SortItemClickListener(fragment, list, list_h));
        builder.showAnchored(fragment.Q0().findViewById(R.id.ep));
    }

}
