/*
 * Puts the text produced by LoadUserAgentsTask into the SiteSettingsFragment's user agent row,
 * found by id 1, and refreshes only that row.
 */
package app.settings;

import settings.list.SettingItem;

import io.reactivex.rxjava3.functions.Consumer;

public class TextResultCallback implements Consumer {
    public final SiteSettingsFragment owner;

    public TextResultCallback(SiteSettingsFragment siteSettingsFragment) {
        this.owner = siteSettingsFragment;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        SiteSettingsFragment siteSettingsFragment = this.owner;
        String str = (String) obj;
        int findPositionById = siteSettingsFragment.adapter.findPositionById(1);
        // A negative position or a null item means the row is absent, and the text is dropped.
        if (findPositionById >= 0) {
            SettingItem item = this.owner.adapter.getItem(findPositionById);
            if (item == null) {
                return;
            }
            item.description = str;
            this.owner.adapter.notifyItemChanged(findPositionById);
        }
    }
}
