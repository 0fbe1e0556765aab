/*
 * Forwards a long-press menu click to handleItemAction, pairing the clicked menu index with the
 * row position captured when the menu was built.
 */
package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

public class ItemActionListener implements AdapterView.OnItemClickListener {

    public final HistoryFragment fragment;
    public final int position;
    public ItemActionListener(HistoryFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        fragment.handleItemAction(position, which);
    }
}
