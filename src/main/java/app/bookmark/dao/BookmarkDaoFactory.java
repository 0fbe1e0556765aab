package app.bookmark.dao;

import app.db.DatabaseHelper;
import app.db.DatabaseHolder;

public final class BookmarkDaoFactory implements n.a.a {

    public final n.a.a<DatabaseHolder> dbProvider;

    public BookmarkDaoFactory(n.a.a<DatabaseHolder> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public Object get() {
        // Each call builds a new BookmarkDao; no instance is cached here.
        DatabaseHelper dbHelper = dbProvider.get();
        return new BookmarkDao(dbHelper);
    }
}
