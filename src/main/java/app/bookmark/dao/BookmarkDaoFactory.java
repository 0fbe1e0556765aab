package app.bookmark.dao;

import app.db.DatabaseHelper;
import app.db.DatabaseHolder;

import javax.inject.Provider;

public final class BookmarkDaoFactory implements Provider {

    public final Provider<DatabaseHolder> dbProvider;

    public BookmarkDaoFactory(Provider<DatabaseHolder> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public Object get() {
        // Each call builds a new BookmarkDao; no instance is cached here.
        DatabaseHelper dbHelper = dbProvider.get();
        return new BookmarkDao(dbHelper);
    }
}
