package app.settings;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import app.util2.LocaleIconUtils;
import settings.list.SettingItem;

public class DisplaySettingsFragment extends SettingsFragment2 {

    @Override
    public List<SettingItem> buildItems() {
        final List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(6, -1, this.O0().getString(R.string.a9)));
        list.add(new SettingItem(7, -1, this.O0().getString(R.string.gq),
                f.a.a.i.a.U(this.O0(), R.array.e, this.settings.getThemeMode())));
        list.add(new SettingItem(8, -1,
                this.O0().getString(R.string.q8),
                f.a.a.i.a.U(this.O0(), R.array.m, this.settings.getFontScale())));

        list.add(new SettingItem(9, -1, this.O0().getString(R.string.i2),
                LocaleIconUtils.getDisplayName(this.settings.getLanguageTag(), this.O0().getString(R.string.gj))));
        // Zoom level and tab limit are stored 1-based, while the label arrays are 0-based. Level 1
        // shows entry 0 of R.array.l.
        list.add(new SettingItem(12, -1, this.O0().getString(R.string.mg),
                f.a.a.i.a.U(this.O0(), R.array.l, this.settings.getZoomLevel() - 1)));
        list.add(new SettingItem(13, -1, this.O0().getString(R.string.k_),
                f.a.a.i.a.U(this.O0(), R.array.k, this.settings.getTabLimit() - 1)));
        list.add(new SettingItem(16, -1,
                this.O0().getString(R.string.qq),
                f.a.a.i.a.U(this.O0(), R.array.n, this.settings.getUserAgent())));
        list.add(new SettingItem(17, this.O0().getString(R.string.cu), this.O0().getString(R.string.cv), this.settings.isDesktopMode()));
        // The last two rows read syncInfo, not settings.
        list.add(new SettingItem(32, Z(R.string.c5), syncInfo.isFullScreen()));
        list.add(new SettingItem(38, Z(R.string.gp), syncInfo.isTextReflow()));
        return list;
    }

}
