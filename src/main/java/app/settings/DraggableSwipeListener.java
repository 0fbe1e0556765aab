/*
 * Turns a released drag on the toolbar panel into a choice dialog. This happens only when the drag
 * ended at its maximum and the release speed is at least 0.8 in magnitude.
 */
package app.settings;

import pridelin.blink.support.widget.ViewDraggableLayout;

public class DraggableSwipeListener implements ViewDraggableLayout.DragListener
{
    public final SettingsListFragment.ToolbarAdapter panel;

    public DraggableSwipeListener(SettingsListFragment.ToolbarAdapter panelAdapter) {
        panel = panelAdapter;
    }

    @Override
    public final void onDragReleased(float speed, boolean isMax) {
        SettingsListFragment.ToolbarAdapter param = panel;
        // With no listener attached to the adapter, nothing could open the dialog, so the release
        // is ignored.
        if(param.listener == null) return;
        if(isMax && !(Math.abs(speed) < 0.8)) {
            SettingsListFragment.ToolbarAdapter.ToolbarActionListener listener = param.listener;
            // Direction picks the dialog: speed 1.2 opens dialog 5, speed -1.2 opens dialog 6, and
            // speed 0.5 opens nothing.
            int action = speed > 0.0f ? 5 : 6;
            ((SettingsListFragment.ToolbarActionHandler)listener).fragment.showChoiceDialog(action);
        }
    }
}
