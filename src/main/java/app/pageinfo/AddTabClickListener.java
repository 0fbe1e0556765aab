/*
 * Forwards a click on the panel's add button to its owning TabPanelFragment's onAddTabClicked.
 */
package app.pageinfo;

import android.view.View;

public class AddTabClickListener implements View.OnClickListener {
    public final TabPanelFragment owner;

    public AddTabClickListener(TabPanelFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.onAddTabClicked();
    }
}
