/*
 * Reacts to a new highlighted choice in a choice-bar dialog. It stores the chosen index in the
 * settings, raises bit 128 in the shared DefaultFlags instance and replaces the setting row's
 * description with the matching entry of string array e. It then refreshes that row through the
 * presenter and closes the dialog. The item, row position and dialog are captured at construction,
 * so one instance serves one dialog.
 */
package app.settings;

import android.content.Context;

import pridelin.blink.R;

import app.dialog.DialogBuilder;
import app.player.controls.ChoiceBar;
import app.settings.store.DefaultFlags;
import app.util.AppUtils;
import settings.list.SettingItem;

public class ChoiceCallback implements ChoiceBar.OnHighlightChangedListener
{
    public final GeneralSettingsPresenter host;
    public final SettingItem item;
    public final int position;
    public final DialogBuilder dialog;

    public ChoiceCallback(GeneralSettingsPresenter host, SettingItem item, int position, DialogBuilder dialog) {
        this.host = host;
        this.item = item;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onHighlightChanged(int result) {
        GeneralSettingsPresenter host = this.host;
        SettingItem item = this.item;
        int position = this.position;
        DialogBuilder dialog = this.dialog;

        app.settings.store.SettingsAccessor settings = host.getSettings();
        settings.setChoiceIndex(result);
        DefaultFlags.getInstance().setFlag(128, true);

        Context context = host.getContext();
        // The same index both is stored and picks the label, so index 2 stores 2 and shows the
        // third entry of array e.
        String description = AppUtils.getStringArrayItem(context, R.array.e, result);
        item.description = description;
        host.notifyItemChanged(position);

        dialog.dismiss();
    }
}
