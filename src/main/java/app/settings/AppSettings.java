package app.settings;

import app.net.PageHtml;
import app.settings.store.SettingsAccessor;

/**
 * The app's settings as SearchFragment and PlaylistAdapter reach them: the one SettingsAccessor of
 * the app component.
 */
public final class AppSettings {
    private AppSettings() {
    }

    public static SettingsAccessor getInstance() {
        return PageHtml.getSettings();
    }
}
