/*
 * Handles OK in the custom search URL dialog opened by UserAgentItemClickListener. The first edit
 * is normalized with UrlUtils.normalizeUrl and kept only if the result contains "://". It then
 * becomes the search template, the engine id becomes -999, the row shows R.string.da and
 * searchIndex is set to 0.
 */
package app.settings;

import android.view.View;

import java.util.Objects;

import app.dialog.DialogBuilder;
import app.url.UrlUtils;
import app.util.AppUtils;
import pridelin.blink.R;
import settings.list.SettingItem;

public class UrlInputCallback implements DialogBuilder.ResultCallback {
   public final GeneralSettingsPresenter owner;

   public final SettingItem item;

   public final int position;

   public UrlInputCallback(GeneralSettingsPresenter generalSettingsPresenter,
         SettingItem settingItem, int i) {
      this.owner = generalSettingsPresenter;
      this.item = settingItem;
      this.position = i;
   }

   @Override // app.dialog.DialogBuilder.ResultCallback
   public final void onResult(View view, DialogBuilder.Result result) {
      GeneralSettingsPresenter generalSettingsPresenter = this.owner;
      SettingItem settingItem = this.item;
      int i = position;
      Objects.requireNonNull(generalSettingsPresenter);
      // Empty input, or input still lacking "://" after normalizing, leaves the settings and the
      // row unchanged.
      if (!AppUtils.anyEmpty(result.edits, 1)) {
         String normalizeUrl = UrlUtils.normalizeUrl(result.edits[0]);
         if (normalizeUrl.contains("://")) {
            generalSettingsPresenter.getSettings().setSearchTemplate(normalizeUrl);
            // -999 is the id that UserAgentItemClickListener treats as the custom entry, so a
            // later pick of that entry reopens this dialog.
            generalSettingsPresenter.getSettings().setEngineId(-999);
            settingItem.description = generalSettingsPresenter.getContext().getString(R.string.da);
            generalSettingsPresenter.notifyItemChanged(i);
            generalSettingsPresenter.searchIndex = 0;
         }
      }
   }
}
