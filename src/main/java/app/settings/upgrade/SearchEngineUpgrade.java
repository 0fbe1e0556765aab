/*
 * Version 7 step: maps the old search engine index to a new engine key through a table chosen by
 * region.
 */
package app.settings.upgrade;

import java.util.Locale;

import app.settings.store.PrefsStore;
import app.settings.store.SettingsAccessor;

public class SearchEngineUpgrade  implements Upgrade {
    public final PrefsStore prefs;
    public final SettingsAccessor settings;

    public SearchEngineUpgrade(PrefsStore prefsStore, SettingsAccessor settings) {
        this.prefs = prefsStore;
        this.settings = settings;
    }

    @Override
    public void run() {
        int searchEngineIndex = this.prefs.getInt("searchweb", -1);
        // -1, also the default for a missing key, leaves the engine unchanged.
        if (searchEngineIndex == -1) {
            return;
        }
        String country = Locale.getDefault().getCountry();
        Locale locale = Locale.ROOT;
        int[] keys;
        // Country CN picks the first table, otherwise language ru the second; old index 4 thus
        // becomes -4, -7 or -8.
        if ("CN".equalsIgnoreCase(country.toUpperCase(locale))) {
            keys = new int[]{-999,-2,-1,-3,-4,-5 ,-6};
        } else if ("RU".equalsIgnoreCase(Locale.getDefault().getLanguage().toUpperCase(locale))) {
            keys = new int[]{-999, -2, -1, -3,-7, -9, -10};
        } else {
            keys = new int[]{ -999, -2, -1, -3,-8 , -9, -10};
        }
        // An index outside 0..6 is ignored.
        if (searchEngineIndex >= 0 && searchEngineIndex < keys.length) {
            this.settings.setSearchEngine(keys[searchEngineIndex]);
        }
    }

    @Override
    public int getVersion() {
        return 7;
    }
}
