package app.ui2;

/**
 * Shared error callback; the argument must be a Throwable or the cast throws.
 */
public final class ErrorLogger
    implements f.a.a.e.c_2
{
  public static final ErrorLogger INSTANCE = new ErrorLogger();

  @Override
  public final void a(Object o) {
    Throwable e = (Throwable) o;
    q.a.a.d.d(e);
  }
}
