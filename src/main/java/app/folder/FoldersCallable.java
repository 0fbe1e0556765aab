/*
 * Singleton Callable that returns the bookmark store's folder names. The folder picker runs it on
 * an IO thread.
 */
package app.folder;

import java.util.concurrent.Callable;

import app.net.PageHtml;

public final class FoldersCallable implements Callable {

    public static final FoldersCallable INSTANCE = new FoldersCallable();

    @Override
    public final Object call() {
        return PageHtml.getBookmarkStore().getFolders();
    }
}
