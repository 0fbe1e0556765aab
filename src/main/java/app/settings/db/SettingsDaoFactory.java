/*
 * Supplies a new SettingsDao on each get, built on the DatabaseHelper the injected provider
 * returns at that moment.
 */
package app.settings.db;

import javax.inject.Provider;

import app.database.DatabaseHelper;

public final class SettingsDaoFactory implements Provider<SettingsDao> {
    public final Provider<DatabaseHelper> provider;
    public SettingsDaoFactory(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }
    @Override
    public SettingsDao get() {
        return new SettingsDao(provider.get());
    }
}
