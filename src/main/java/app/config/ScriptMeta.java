/*
 * Pairs a script id with its URL patterns, which are split from one comma-separated string.
 */
package app.config;

import java.util.Arrays;

import app.util.AppUtils;

public class ScriptMeta {

    public final int id;
    public final String[] patterns;

    public ScriptMeta(int scriptId, String urlPatterns) {
        this.id = scriptId;
        // Null and empty input both give an empty array, so patterns is never null.
        this.patterns = urlPatterns == null ? new String[0] : urlPatterns.isEmpty() ? new String[0] : AppUtils.splitTrimmed(urlPatterns, ',').toArray(new String[0]);
    }

    @Override // java.lang.Object
    public String toString() {
        return "ScriptMeta{id=" + this.id + ", patterns=" + Arrays.toString(this.patterns) + '}';
    }
}
