/*
 * Null-check helpers: b, c and d throw NullPointerException with different messages, and h throws
 * i.a. Each of them first passes its exception through f, so the reported trace starts past h_2's
 * own frames.
 */
package i.l.b;

import java.util.Arrays;

/**
 * 空值检查
 */
public class h_2 {

    public static boolean a(Object first, Object second) {
        // Null-safe equality: two nulls are equal, and one null is not.
        return first == null ? second == null : first.equals(second);
    }

    public static void b(Object parameter) {
        if (parameter == null) {
            NullPointerException exception = new NullPointerException();
            f(exception, h_2.class.getName());
            throw exception;
        }
    }

    public static void c(Object parameter, String message) {
        if (parameter == null) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            f(exception, h_2.class.getName());
            throw exception;
        }
    }

    public static void d(Object parameter, String name) {
        if (parameter == null) {
            NullPointerException exception = new NullPointerException(e(name));
            f(exception, h_2.class.getName());
            throw exception;
        }
    }

    /**
     * 操作参数为空信息
     * @param name func paramters
     * @return string info
     */
    public static String e(String name) {
        // Index 4 is a fixed depth in the current thread's stack, so the method named here depends
        // on e being reached through the same number of calls as from d.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: " + "method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name;
    }

    /**
     * 砍掉栈顶的固定方法
     *
     * @param throwable Throwable
     * @param className Stacktrace name
     * @param <T> param's type
     * @return this Throwable
     */
    public static <T extends Throwable> T f(T throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;

        int lastIntrinsic = -1;
        // Records the last frame of the class, so everything up to and including it is cut.
        for (int i = 0; i < size; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }

        // Example: frames [h_2, h_2, Foo, Bar] give lastIntrinsic 1 and keep [Foo, Bar]; with no
        // match, start is 0 and the whole trace is kept.
        int start = lastIntrinsic + 1;
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, start, size));
        return throwable;
    }

    public static String g(String prefix, Object item) {
        return prefix + item;
    }

    public static void h() {
        final i.a exception = new i.a();
        f(exception, h_2.class.getName());
        throw exception;
    }
}
