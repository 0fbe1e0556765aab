package app.log;

import app.ui.config.ConfigManager;

public final class CrashLogger implements f.a.a.e.c_2 {
    public static final CrashLogger INSTANCE = new CrashLogger();

    @Override
    public final void a(Object o) {
        // Non-Throwable input fails this cast.
        Throwable value = (Throwable) o;

        q.a.a.d.d(value);

        ConfigManager config = ConfigManager.getInstance();
        String message = value.getMessage();
        value.printStackTrace();
        // Also prints where this handler was invoked, not only where the error arose.
        new Exception().printStackTrace();
        // The report is sent only when enabled in the config; the logging above always happens.
        if (config.crashReportEnabled) {
            e.b.a.b_2.e("UncaughtException", message, value, null);
        }
    }
}
