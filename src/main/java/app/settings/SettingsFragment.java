/*
 * Builds the rows of the function settings screen: plain entries, entries whose summary shows the
 * current value of a setting, and three switches whose state comes from the settings and sync
 * info. Each row is keyed by a numeric id, and a new list is built from the current values on
 * every call.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

import settings.list.SettingItem;

import app.util.AppUtils;

public class SettingsFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();
        // Page size is stored from 1, so it is shifted down by one to index the labels; a stored 1
        // shows the first label.
        items.add(new SettingItem(2, -1, requireContext().getString(R.string.b5),
                AppUtils.getStringArrayItem(requireContext(), R.array.o, settings.getPageSize() - 1)));

        items.add(new SettingItem(3, -1, requireContext().getString(R.string.co)));

        items.add(new SettingItem(4, -1, requireContext().getString(R.string.c3)));

        items.add(new SettingItem(5, -1, requireContext().getString(R.string.me)));

        int theme = settings.getHomePageType();
        String themeSummary;
        // Theme 3 is the custom one and shows its own name; other values index the theme label
        // array directly.
        if(theme == 3){
            themeSummary = settings.getCustomThemeName();
        }else{
            themeSummary = AppUtils.getStringArrayItem(requireContext(), R.array.f, theme);
        }
        items.add(new SettingItem(10, -1, requireContext().getString(R.string.h9), themeSummary));

        String codeSummary = presenter.getSelectedEntryName();
        items.add(new SettingItem(11, -1, requireContext().getString(R.string.lg), codeSummary));

        String fontSummary = settings.getFontName(requireContext());
        items.add(new SettingItem(14, -1, requireContext().getString(R.string.es), fontSummary));

        items.add(new SettingItem(20, -1, requireContext().getString(R.string.hl)));

        String sortOrder = AppUtils.getStringArrayItem(requireContext(), R.array.j, settings.getRestoreTabs());
        items.add(new SettingItem(23, -1, requireContext().getString(R.string.l0), sortOrder));
        items.add(new SettingItem(24, -1, requireContext().getString(R.string.ly)));

        // These three rows take a boolean instead of a summary.
        items.add(new SettingItem(30, getString(R.string.m_), settings.isHistoryEnabled()));
        items.add(new SettingItem(33, getString(R.string.hx), syncInfo.isReflowEnabled()));
        items.add(new SettingItem(34, getString(R.string.kp), syncInfo.isInputAreaEnabled()));

        return items;
    }

    @Override
    public int getTitleRes() {
        return R.string.function_setting;
    }
}
