/*
 * Handles a pick in a list dialog built from the presenter's searchResults. The entry with id -999
 * opens a text dialog prefilled with the custom search URL, whose OK is handled by
 * UrlInputCallback. Any other entry stores its index as searchIndex and its id as the engine id,
 * shows its title in the row at position and refreshes that row.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogBuilder;
import app.settings.db.SettingsData;
import pridelin.blink.R;
import settings.list.SettingItem;

public class UserAgentItemClickListener implements AdapterView.OnItemClickListener {
   public final GeneralSettingsPresenter owner;

   public final SettingItem item;

   public final int position;

   public final String[] titles;

   public UserAgentItemClickListener(GeneralSettingsPresenter generalSettingsPresenter,
         SettingItem settingItem, int i, String[] strArr) {
      this.owner = generalSettingsPresenter;
      this.item = settingItem;
      this.position = i;
      this.titles = strArr;
   }

   @Override // android.widget.AdapterView.OnItemClickListener
   public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
      GeneralSettingsPresenter generalSettingsPresenter = this.owner;
      SettingItem settingItem = this.item;
      int i2 = position;
      String[] strArr = titles;
      // Index i addresses searchResults, and the same index is used into titles, so both must keep
      // one order.
      SettingsData settingsData = generalSettingsPresenter.searchResults.get(i);
      // This branch leaves searchIndex and the engine id untouched; UrlInputCallback sets them
      // only if valid input arrives.
      if (settingsData.id == -999) {
         DialogBuilder createDialog =
               DialogBuilder.create(generalSettingsPresenter.getContext());
         createDialog.setTitle(R.string.da);
         createDialog.addEditText(generalSettingsPresenter.getSettings().getCustomSearchUrl(),
               R.string.da, 3);
         createDialog.setPositiveButton(android.R.string.ok, new UrlInputCallback(generalSettingsPresenter, settingItem, i2));
         createDialog.setNegativeButtonListener(android.R.string.cancel, null);
         createDialog.show();
         return;
      }
      generalSettingsPresenter.searchIndex = i;
      generalSettingsPresenter.getSettings().setEngineId(settingsData.id);
      // A null titles array or an index outside it gives an empty description; for example, index
      // 5 with four titles shows "".
      settingItem.description =
            (strArr == null || i < 0 || i >= strArr.length) ? "" : strArr[i];
      generalSettingsPresenter.notifyItemChanged(i2);
   }
}
