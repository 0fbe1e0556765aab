/*
 * Hash key whose equality and hash code depend only on key, so entries with equal strings match
 * whatever their count. count is mutable and ignored by both methods, and a null key makes them
 * throw.
 */
package app.ui.key;

public class CacheKey {
    public final String key;
    public int count;

    public CacheKey(String key, int count) {
        this.key = key;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CacheKey.class != o.getClass()) return false;

        final CacheKey cacheKey = (CacheKey) o;

        return key.equals(cacheKey.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
