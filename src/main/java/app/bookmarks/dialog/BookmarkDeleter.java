/*
 * Runnable that deletes one bookmark by id from the owning dialog's bookmark store; BookmarkDialog
 * runs it in the background.
 */
package app.bookmarks.dialog;

public class BookmarkDeleter implements Runnable {

    public final BookmarkDialog owner;
    public final Integer bookmarkId;

    public BookmarkDeleter(BookmarkDialog owner, Integer bookmarkId) {
        this.owner = owner;
        this.bookmarkId = bookmarkId;
    }

    @Override
    public final void run() {
        owner.bookmarks.delete(bookmarkId);
    }
}
