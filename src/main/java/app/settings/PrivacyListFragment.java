/*
 * Builds the privacy settings list for SettingsFragment2. It has rows with only a title, one row
 * whose description is looked up from syncInfo.getFlagState(), and switch rows seeded from
 * syncInfo.
 */
package app.settings;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import settings.list.SettingItem;

import app.util.AppUtils;

public class PrivacyListFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        final List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(18, -1, this.requireContext().getString(R.string.cp)));
        list.add(new SettingItem(37, -1, getString(R.string.bl),
                AppUtils.getStringArrayItem(this.requireContext(), R.array.b, syncInfo.getFlagState())));

        // Row 39 exists only on API 26 (Android O) and later, so on older devices the rows after
        // it sit one position earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            list.add(new SettingItem(39, getString(R.string.p1), getString(R.string.p2), syncInfo.isSafeBrowsingEnabled()));

        list.add(new SettingItem(40, -1, getString(R.string.p9), getString(R.string.pa)));
        list.add(new SettingItem(60, getString(R.string.i9), syncInfo.isGeoLocationEnabled()));
        list.add(new SettingItem(61, getString(R.string.eo), syncInfo.isSkipImages()));
        // The switch shows the opposite of isMuted(): on means not muted.
        list.add(new SettingItem(62, getString(R.string.c2), ! syncInfo.isMuted()));
        list.add(new SettingItem(65, getString(R.string.kr), getString(R.string.ks), syncInfo.isPinned()));
        list.add(new SettingItem(64, getString(R.string.em), getString(R.string.en), syncInfo.isSavePasswords()));
        return list;
    }

    @Override
    public int getTitleRes() {
        return R.string.privacy_setting;
    }

}
