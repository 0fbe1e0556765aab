/*
 * Builds the developer settings list for SettingsFragment2: one switch row, id 35, seeded from
 * syncInfo.isDebugEnabled(), with getTitleRes giving the screen title.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import settings.list.SettingItem;

public class DevelopSettingsFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        final List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(35, getString(R.string.r4), syncInfo.isDebugEnabled()));
        return list;
    }

    @Override
    public int getTitleRes() {
        return R.string.develop_setting;
    }

}
