/*
 * Wraps a CacheEntry with an optional expiry in epoch milliseconds; an expiresAt of zero or less
 * never expires.
 */
package app.config;

public class TimedEntry {

    public CacheEntry entry;
    public long expiresAt = 0;

    public TimedEntry(CacheEntry e) {
        this.entry = e;
    }

    public TimedEntry(CacheEntry e, long expires) {
        this.entry = e;
        this.expiresAt = expires;
    }

    public boolean isExpired() {
        return expiresAt > 0 && System.currentTimeMillis() > expiresAt;
    }
}
