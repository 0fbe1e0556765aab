/*
 * Builds a new SqliteAddonRepository on each get call.
 */
package app.addons;

import app.database.DatabaseHelper;

import javax.inject.Provider;

public final class SqliteAddonRepositoryFactory implements Provider {
    public final Provider<DatabaseHelper> databaseProvider;

    public SqliteAddonRepositoryFactory(Provider<DatabaseHelper> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public Object get() {
        // The DatabaseHelper is pulled from the provider at call time rather than at construction.
        DatabaseHelper database = databaseProvider.get();
        return new SqliteAddonRepository(database);
    }
}
