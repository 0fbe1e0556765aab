/*
 * Click handler for the import choice list that ScriptListCallback builds; it passes the candidate
 * count, the candidate list and the clicked index to applyChosenScript.
 */
package app.download.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class ImportChoiceListener implements AdapterView.OnItemClickListener {
    public final ScriptListFragment fragment;
    public final int position;
    public final List items;

    public ImportChoiceListener(ScriptListFragment fragment, int position, List items) {
        this.fragment = fragment;
        this.position = position;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        fragment.applyChosenScript(position, items, which);
    }
}
