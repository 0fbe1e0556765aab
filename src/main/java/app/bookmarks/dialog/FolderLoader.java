/*
 * Callable that reads the folder list from the bookmark store; the picker runs it through
 * Observable.fromCallable on an io thread.
 */
package app.bookmarks.dialog;

import app.net.PageHtml;

import java.util.concurrent.Callable;

public final class FolderLoader implements Callable {

    public static final FolderLoader INSTANCE = new FolderLoader();

    @Override
    public final Object call() {
        return PageHtml.getBookmarkStore().getFolders();
    }
}
