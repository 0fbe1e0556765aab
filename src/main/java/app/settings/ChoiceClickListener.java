/*
 * Handles a tap in the translator-language list. When the tap differs from the position selected
 * before, it stores the chosen language code, resets every default flag to true and saves them,
 * and redraws the settings row. It then shows a follow-up dialog whose positive button runs
 * HelpCallback.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import app.settings.store.DefaultFlags;
import app.util2.LocaleIconUtils;
import settings.list.SettingItem;
import pridelin.blink.R;

public class ChoiceClickListener implements AdapterView.OnItemClickListener {

    public final GeneralSettingsPresenter presenter;
    public final int position;
    public final String[] choices;
    public final SettingItem item;
    public final int refreshIndex;

    public ChoiceClickListener(GeneralSettingsPresenter presenter, int position, String[] choices, SettingItem item, int refreshIndex) {
        this.presenter = presenter;
        this.position = position;
        this.choices = choices;
        this.item = item;
        this.refreshIndex = refreshIndex;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int which, long id) {
        GeneralSettingsPresenter p = presenter;
        int orig = position;
        String[] choices = this.choices;
        SettingItem item = this.item;
        int refreshIndex = this.refreshIndex;

        // Re-selecting the entry that was already chosen does nothing, so no flags are reset and
        // no dialog appears.
        if(orig != which) {
            p.getSettings().setTranslatorLanguage(choices[which]);

            // The shared DefaultFlags instance is set all-true first, and then its flags field is
            // persisted through the settings store.
            DefaultFlags.getInstance().setAll(true);
            p.getSettings().setDefaultFlags(DefaultFlags.getInstance().flags);

            // The row shows the display name of the chosen code, with the R.string.gj text passed
            // as the second argument to the lookup.
            item.description = LocaleIconUtils.getDisplayName(choices[which],
                    p.getContext().getString(R.string.gj));

            p.notifyItemChanged(refreshIndex);

            // The dialog is built from the presenter's context, and HelpCallback receives the same
            // presenter.
            app.dialog.DialogBuilder builder = app.dialog.DialogBuilder.create(p.getContext());
            builder.setTitle(R.string.i2);
            builder.setMessage(R.string.kz);
            builder.setPositiveButton(R.string.d5, new HelpCallback(p));
            builder.setNegativeButtonListener(android.R.string.cancel, null);
            builder.show();
        }
    }
}
