/*
 * Click handler for a row's long-press menu; it forwards the row position and the clicked menu
 * index to handleItemAction, which maps index 0 to opening the file.
 */
package app.download.ui;

import android.view.View;
import android.widget.AdapterView;

public class ItemActionListener implements AdapterView.OnItemClickListener {
    public final ScriptListFragment fragment;
    public final int position;

    public ItemActionListener(ScriptListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View dialog, int which, long id) {
        fragment.handleItemAction(position, which);
    }
}
