package app.bookmarks.dialog;

/**
 * Error callback for the save and folder-load streams. It only logs the throwable.
 */
public final class ErrorLogger implements f.a.a.e.c_2 {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void a(Object obj) {
        Throwable throwable = (Throwable) obj;
        q.a.a.d.d(throwable);
    }
}
