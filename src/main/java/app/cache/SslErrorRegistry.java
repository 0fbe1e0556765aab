/*
 * Shared SSL store: per-host remembered decisions, and lists of handlers waiting on one dialog,
 * keyed by host, a colon and the error bits.
 */
package app.cache;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.List;

public class SslErrorRegistry {
    public static SslErrorRegistry instance;
    public final HashMap<String, Integer> errorDecisions = new HashMap<>();
    public final HashMap<String, List<SslErrorHandler>> pendingHandlers = new HashMap<>();

    public List<SslErrorHandler> removePending(String hostname, SslError error) {
        String pendingKey = hostname + ":" + errorBits(error);
        return this.pendingHandlers.remove(pendingKey);
    }

    /**
     * Each of six error codes sets its own bit, and null gives 0; an error with codes 3 and 1
     * yields 1 | 4 = 5.
     */
    public final int errorBits(SslError error) {
        if (error == null) {
            return 0;
        }
        int bits = error.hasError(3) ? 1 : 0;
        if (error.hasError(4)) {
            bits |= 2;
        }
        if (error.hasError(1)) {
            bits |= 4;
        }
        if (error.hasError(2)) {
            bits |= 8;
        }
        if (error.hasError(0)) {
            bits |= 16;
        }
        return error.hasError(5) ? bits | 32 : bits;
    }
}
