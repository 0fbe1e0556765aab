package app.format;

/**
 * Supplies a timestamp in milliseconds
 */
public interface Clock {
    /**
     * Returns the current time in milliseconds. Callers can supply a fixed time through it.
     */
    long nowMillis();
}
