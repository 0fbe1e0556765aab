package app.bookmarks.ui;

import androidx.core.util.Pair;

import app.dialog.DialogBuilder;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pridelin.blink.R;

/**
 * Builds the age-range dialog. Entries whose second is 0, or equal to the last shown value, are
 * skipped. dates is indexed by i, so list holds at most five entries. Each ListItem keeps i so
 * deleteEntry can find its entry after the reverse.
 */
public class SortDialogCallback implements Consumer {

    public final HistoryFragment fragment;
    public SortDialogCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object list_x) {

        final HistoryFragment fragment = this.fragment;
        final List list = (List) list_x;

        ArrayList<DialogBuilder.ListItem> list_h = new ArrayList<>();

        String[] dates = {
                fragment.getString(R.string.i3),
                fragment.getString(R.string.q0),
                fragment.getString(R.string.q1),
                fragment.getString(R.string.i4),
                fragment.getString(R.string.bj)
        };
        int last_date = 0;

        for (int i = 0, size = list.size(); i < size; i++) {

            int n = (Integer) ((Pair) list.get(i)).second;
            if (n == 0) {
                continue;
            } else if (n == last_date) {
                continue;
            }

            last_date = (Integer) ((Pair) list.get(i)).second;

            String name = fragment.getString(R.string.e9, dates[i], Integer.valueOf(last_date));
            list_h.add(new DialogBuilder.ListItem(i, name));
        }

        Collections.reverse(list_h);

        DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
        builder.setTitle(R.string.dt);
        builder.setAdapter(list_h, new SortItemClickListener(fragment, list, list_h));
        builder.showAnchored(fragment.requireView().findViewById(R.id.ep));
    }

}
