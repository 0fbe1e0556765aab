/*
 * Forwards a list item click to the owner's onItemDeleted with the two values captured at
 * construction, followed by the clicked row's position; the adapter view and row id are not used.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

public class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final UserAgentListFragment owner;
    public final int first;
    public final int second;
    public ChoiceItemClickListener(UserAgentListFragment owner, int first, int second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter,
                                  View view, int choice, long id) {
        owner.onItemDeleted(first, second, choice);
    }
}
