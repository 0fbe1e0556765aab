package app.conf.db;

import javax.inject.Provider;

import app.client.core.db.DatabaseHolder;

public final class DomainConfDaoFactory implements Provider<DomainConfDao> {
    public final Provider<DatabaseHolder> provider;

    /**
     * The holder is fetched on every get().
     */
    public DomainConfDaoFactory(Provider<DatabaseHolder> provider) {
        this.provider = provider;
    }

    @Override
    public DomainConfDao get() {
        // Builds a new DomainConfDao on each call; nothing is cached.
        return new DomainConfDao(provider.get());
    }

}
