/*
 * Throws IllegalArgumentException when a parameter that must not be null arrives as null, naming
 * the calling class, method and parameter. It then trims this class's own frames off the
 * exception's stack trace, so the trace starts at the caller.
 */
package lang.runtime.checks;

import java.util.Arrays;

public class NullChecks {

    public static void checkParameterNotNull(Object value, String parameterName) {
        if (value == null) {
            // Depth 2 relies on a fixed number of frames between this call and the method whose
            // parameter was checked.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];

            String className = caller.getClassName();
            String methodName = caller.getMethodName();

            IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as " + "non-null is null: " +
                    "method " + className + "." + methodName + ", " +
                    "parameter " + parameterName);
            cutInternalStackFrames(exception, NullChecks.class.getName());
            throw exception;
        }
    }

    private static void cutInternalStackFrames(Throwable throwable, String internalFrameClassName) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        int firstFrame = -1;
        // The loop keeps the last matching index, so every NullChecks frame up to that one is cut;
        // for a trace of checkParameterNotNull followed by Caller.run, firstFrame becomes 0 and
        // the trace starts at Caller.run.
        for (int i = 0; i < length; ++i) {
            if (internalFrameClassName.equals(stackTrace[i].getClassName())) {
                firstFrame = i;
            }
        }
        // With no matching frame, firstFrame stays -1 and the full trace is kept.
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, firstFrame + 1 /* remove also the internal frame itself */, length));
    }


}
