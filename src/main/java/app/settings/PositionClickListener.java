/*
 * List click listener that removes an entry from the owning DomainListFragment. It removes the
 * position captured at construction, so the tapped index i is never read.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

public class PositionClickListener implements AdapterView.OnItemClickListener {

    public final DomainListFragment owner;
    public final int position;

    public PositionClickListener(DomainListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        owner.removeItem(position);
    }
}
