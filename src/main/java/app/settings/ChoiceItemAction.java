/*
 * When triggered, this action opens the fragment's choice dialog for the position captured at
 * construction, and that position picks which button or swipe action is edited.
 */
package app.settings;

import app.ui.snackbar.ActionCallback;

public class ChoiceItemAction implements ActionCallback {
    public final SettingsListFragment fragment;
    public final int position;
    public ChoiceItemAction(SettingsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public final void onAction() {
        final SettingsListFragment fragment = this.fragment;
        final int position = this.position;
        fragment.showChoiceDialog(position);
    }
}
