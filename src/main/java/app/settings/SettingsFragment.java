package app.settings;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

import settings.list.SettingItem;

public class SettingsFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();
        // The stored page size is 1-based and the array index is 0-based. A page size of 1 shows
        // entry 0 of R.array.o.
        items.add(new SettingItem(2, -1, O0().getString(R.string.b5),
                f.a.a.i.a.U(O0(), R.array.o, preferences.getPageSize() - 1)));

        items.add(new SettingItem(3, -1, O0().getString(R.string.co)));

        items.add(new SettingItem(4, -1, O0().getString(R.string.c3)));

        items.add(new SettingItem(5, -1, O0().getString(R.string.me)));

        int theme = preferences.getThemeMode();
        String themeSummary;
        // Theme 3 has no entry in R.array.f. It shows the custom theme's name instead.
        if(theme == 3){
            themeSummary = preferences.getCustomThemeName();
        }else{
            themeSummary = f.a.a.i.a.U(O0(), R.array.f, theme);
        }
        items.add(new SettingItem(10, -1, O0().getString(R.string.h9), themeSummary));

        String codeSummary = languageSettings.getLanguageName();
        items.add(new SettingItem(11, -1, O0().getString(R.string.lg), codeSummary));

        String fontSummary = preferences.getFontName(O0());
        items.add(new SettingItem(14, -1, O0().getString(R.string.es), fontSummary));

        languageSettings.getKeyboardLayout();
        items.add(new SettingItem(20, -1, O0().getString(R.string.hl)));

        String sortOrder = f.a.a.i.a.U(O0(), R.array.j, preferences.getSortOrder());
        items.add(new SettingItem(23, -1, O0().getString(R.string.l0), sortOrder));
        items.add(new SettingItem(24, -1, O0().getString(R.string.ly)));

        // Items 30, 33 and 34 carry a boolean, the current state of the setting, instead of a
        // summary string.
        items.add(new SettingItem(30, Z(R.string.m_), preferences.isHistoryEnabled()));
        items.add(new SettingItem(33, Z(R.string.hx), readerSettings.isReflowEnabled()));
        items.add(new SettingItem(34, Z(R.string.kp), readerSettings.isInputAreaEnabled()));

        return items;
    }

    @Override
    public int getTitleRes() {
        return R.string.function_setting;
    }
}
