/*
 * Turns each click on its view into a toggle of the given ExpandablePanel.
 */
package app.ui2;

import android.view.View;

public class ClickForwarder implements View.OnClickListener {
    public final ExpandablePanel target;

    public ClickForwarder(ExpandablePanel p) {
        target = p;
    }

    @Override
    public final void onClick(View view) {
        target.toggle();
    }

}
