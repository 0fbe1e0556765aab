/*
 * Handles a highlight change in a choice bar: it stores the chosen position as the selected
 * choice, updates the setting row's description, redraws that row and closes the dialog.
 */
package app.settings;

import pridelin.blink.R;
import app.dialog.DialogBuilder;
import settings.list.SettingItem;
import app.player.controls.ChoiceBar;
import app.util.AppUtils;

public class ChoiceSelectListener implements ChoiceBar.OnHighlightChangedListener {
    public final GeneralSettingsPresenter host;
    public final SettingItem item;
    public final int index;
    public final DialogBuilder dialog;
    public ChoiceSelectListener(GeneralSettingsPresenter host, SettingItem item, int index, DialogBuilder dialog) {
        this.host = host;
        this.item = item;
        this.index = index;
        this.dialog = dialog;
    }
    @Override
    public final void onHighlightChanged(int position) {
        final GeneralSettingsPresenter host = this.host;
        final SettingItem item = this.item;
        final int index = this.index;
        final DialogBuilder dialog = this.dialog;
        host.getSettings().setSelectedChoice(position);
        // The description is the entry at the chosen position in a string array resource, so the
        // position must lie within that array.
        item.description = AppUtils.getStringArrayItem(host.getContext(), R.array.m, position);
        // index is the row's adapter position captured at construction, and only that row is
        // redrawn.
        host.notifyItemChanged(index);
        // The dialog is dismissed only after the setting and the row are updated.
        dialog.dismiss();
    }
}
