/*
 * Supplies a new DomainConfDao on each get, built on the DatabaseHelper the injected provider
 * returns at that moment.
 */
package app.conf.db;

import javax.inject.Provider;

import app.database.DatabaseHelper;

public final class DomainConfDaoFactory implements Provider<DomainConfDao> {
    public final Provider<DatabaseHelper> provider;

    public DomainConfDaoFactory(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    @Override
    public DomainConfDao get() {
        return new DomainConfDao(provider.get());
    }

}
