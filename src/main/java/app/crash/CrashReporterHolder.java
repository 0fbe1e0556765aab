package app.crash;

public final class CrashReporterHolder {

    /**
     * Must be an AppCrashReporter, because both crash paths cast it.
     */
    public static CrashReporter reporter;

    public static boolean reportingEnabled;

    public interface CrashReporter {
    }
}
