/*
 * Builds the display settings rows for SettingsFragment2, reading current values from the settings
 * and syncInfo fields it inherits. Choice rows show their current value by looking it up in a
 * string array by index, and switch rows are seeded from boolean getters.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import app.util.AppUtils;
import app.util2.LocaleIconUtils;
import settings.list.SettingItem;

public class DisplaySettingsFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        final List<SettingItem> list = new ArrayList<>();
        // Row 6 has a title only, with no value shown.
        list.add(new SettingItem(6, -1, this.requireContext().getString(R.string.a9)));
        list.add(new SettingItem(7, -1, this.requireContext().getString(R.string.gq),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.e, this.settings.getThemeMode())));
        list.add(new SettingItem(8, -1,
                this.requireContext().getString(R.string.q8),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.m, this.settings.getFontScale())));

        list.add(new SettingItem(9, -1, this.requireContext().getString(R.string.i2),
                LocaleIconUtils.getDisplayName(this.settings.getLanguageTag(), this.requireContext().getString(R.string.gj))));
        list.add(new SettingItem(12, -1, this.requireContext().getString(R.string.mg),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.l, this.settings.getZoomLevel() - 1)));
        // Zoom level and tab limit are stored 1-based, hence the - 1: a tab limit of 3 shows entry
        // 2 of R.array.k, the same index that ArrayChoiceListener2 saves as position + 1.
        list.add(new SettingItem(13, -1, this.requireContext().getString(R.string.k_),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.k, this.settings.getTabLimit() - 1)));
        list.add(new SettingItem(16, -1,
                this.requireContext().getString(R.string.qq),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.n, this.settings.getUrlBarContent())));
        // Rows 17, 32 and 38 are switches, and row 17 also carries a description string.
        list.add(new SettingItem(17, this.requireContext().getString(R.string.cu), this.requireContext().getString(R.string.cv), this.settings.isDesktopMode()));
        list.add(new SettingItem(32, getString(R.string.c5), syncInfo.isFullScreen()));
        list.add(new SettingItem(38, getString(R.string.gp), syncInfo.isTextReflow()));
        return list;
    }

}
