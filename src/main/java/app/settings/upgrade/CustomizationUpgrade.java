/*
 * Version 2 step: turns the old home-skin choice and logo style into new logo, logo stroke,
 * favorites and search box designs and saves all four. It stops early, changing nothing, once any
 * of the new design keys exists, so a second run cannot overwrite edited designs. Values are on
 * the 0..127 scale that the version 5 step later rescales.
 */
package app.settings.upgrade;

import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.settings.store.PrefsStore;
import app.settings.store.SettingsAccessor;

import timber.log.Timber;

public class CustomizationUpgrade  implements Upgrade{
    public final PrefsStore prefs;
    public final SettingsAccessor settings;

    public CustomizationUpgrade(PrefsStore prefsStore, SettingsAccessor settings) {
        this.prefs = prefsStore;
        this.settings = settings;
    }

    @Override
    public void run() {
        Object[] args = new Object[0];
        Timber.d("upgrade for customization preferences", args);
        PrefsStore prefsStore = this.prefs;
        // Migrate only while none of the new design entries exist
        if (prefsStore.contains("searchinfo") || prefsStore.contains("logoinfo2")
                || prefsStore.contains("favinfo") || prefsStore.contains("custominfo")) {
            Timber.d("there is the new data, stop upgrading", new Object[0]);
            return;
        }
        // 0 when unset; only 1 and 2 get their own sizes and bits below, and every other value
        // takes the defaults.
        int choice = prefsStore.getInt("homeskinchioce", 0);
        int theme = this.settings.getLogoStyle();
        int flag200000 = 0;
        boolean secondSkin;
        LogoDesignInfo logoDesignInfo = new LogoDesignInfo(193766400);
        // Logo style 1 gives radius 127, width 80, height 80; any other style gives 0, 0 and 72.
        logoDesignInfo.setRadius(theme == 1 ? 127: 0);
        logoDesignInfo.setWidth(theme == 1 ? 80: 0 );
        logoDesignInfo.setHeight(theme == 1 ? 80: 72);
        this.settings.setLogoDesign(logoDesignInfo);
        LogoStrokeDesignInfo logoStrokeDesignInfo = new LogoStrokeDesignInfo(2490378);
        logoStrokeDesignInfo.setRadius(choice == 1 ? 30 : 127);
        if (choice == 2) {
            secondSkin = true;
        } else {
            secondSkin = false;
        }
        int mask2 = 0x1000000;
        // Bit 0x1000000 is set only for choice 2 and cleared otherwise.
        logoStrokeDesignInfo.flags = secondSkin ? logoStrokeDesignInfo.flags | mask2 : logoStrokeDesignInfo.flags & ~mask2;
        this.settings.setLogoStrokeDesign(logoStrokeDesignInfo);
        FavoritesDesignInfo favoritesDesignInfo = new FavoritesDesignInfo(1638446);
        // Choice 1 gives favorites 64 wide, 42 high, radius 30; other choices give 46, 0 and 127.
        int width = choice == 1 ? 64 : 46;
        int height = choice == 1 ? 42 : 0;
        int radius = choice == 1 ? 30 : 127;
        int flag400000 = choice == 2 ? 1 : 0;
        if (choice == 2) {
            flag200000 = 1;
        }
        favoritesDesignInfo.setWidth(width);
        favoritesDesignInfo.setHeight(height);
        favoritesDesignInfo.setRadius(radius);
        favoritesDesignInfo.flags = flag400000 != 0 ? favoritesDesignInfo.flags | 0x400000 : favoritesDesignInfo.flags & ~0x400000;
        // -0x200001 equals ~0x200000, so only that bit is cleared; choice 2 sets both 0x400000 and
        // 0x200000.
        favoritesDesignInfo.flags = flag200000 != 0 ? favoritesDesignInfo.flags | 0x200000 :  favoritesDesignInfo.flags & -0x200001;
        this.settings.setFavoritesDesign(favoritesDesignInfo);
        SearchBoxDesignInfo searchBoxDesignInfo = new SearchBoxDesignInfo(0);
        // -3 equals ~2: bit 2 is set only when the old hidesearchpart key is true.
        searchBoxDesignInfo.flags = prefsStore.getBoolean("hidesearchpart", false) ? searchBoxDesignInfo.flags | 2 : searchBoxDesignInfo.flags & -3;
        this.settings.setSearchBoxDesign(searchBoxDesignInfo);
        Timber.d("migrate done, %s, %s, %s, %s", logoDesignInfo, logoStrokeDesignInfo, favoritesDesignInfo, searchBoxDesignInfo);
    }


    @Override
    public int getVersion() {
        return 2;
    }
}
