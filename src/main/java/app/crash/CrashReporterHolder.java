package app.crash;

public final class CrashReporterHolder {

    /**
     * Must be an ApplicationHolder, because both crash paths cast it.
     */
    public static CrashReporter reporter;

    public static boolean installed;

    public interface CrashReporter {
    }
}
