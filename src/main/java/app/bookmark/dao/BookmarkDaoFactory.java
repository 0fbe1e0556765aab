/*
 * Supplies BookmarkDao instances for dependency injection: each get() asks the DatabaseHelper
 * provider for a helper and wraps it in a new BookmarkDao, with no caching here.
 */
package app.bookmark.dao;

import app.database.DatabaseHelper;

import javax.inject.Provider;

public final class BookmarkDaoFactory implements Provider {

    public final Provider<DatabaseHelper> dbProvider;

    public BookmarkDaoFactory(Provider<DatabaseHelper> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public Object get() {
        DatabaseHelper dbHelper = dbProvider.get();
        return new BookmarkDao(dbHelper);
    }
}
