/*
 * Keeps one process-wide set of host whitelists and an integer flag. loadSettings reads the flag
 * and three comma-separated lists from a SettingsProvider, appends built-in entries to each list,
 * and stores each result as a lower-case, deduplicated array. isSnifferListed reduces a URL to its
 * host with extractHost and tests it with matchesAny, which matches patterns on dot-separated
 * label boundaries. Until loadSettings runs, the lists are null and lookups return false.
 */
package app.config2;

import android.util.Base64;

import app.ui.constants.Constants;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton configuration object that stores remote whitelists and feature
 * flags.
 */
public class CloudConfig {


    // -------------------------------------------------------------------------
    //  Singleton (thread-safe, volatile)
    // -------------------------------------------------------------------------

    public static volatile CloudConfig instance;

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static CloudConfig getInstance() {
        if (instance == null) {
            synchronized (CloudConfig.class) {
                if (instance == null) {
                    instance = new CloudConfig();
                }
            }
        }
        return instance;
    }

    // -------------------------------------------------------------------------
    //  State fields
    // -------------------------------------------------------------------------

    public int    tag;
    public int    flag = 2;             // "up" flag, default=2
    /**
     * The three lists stay null until loadSettings assigns them, and matchesAny treats null as no
     * match.
     */
    public String[] abpWhiteList     = null;
    public String[] snifferWhiteList = null;
    public String[] scriptWhiteList  = null;

    // -------------------------------------------------------------------------
    //  Whitelist query methods
    // -------------------------------------------------------------------------

    public boolean isSnifferListed(String hostOrUrl) {
        String host = extractHost(hostOrUrl);
        return matchesAny(this.snifferWhiteList, host);
    }

    /**
     * A pattern matches when it occurs in host and is bounded on each side by a dot or the string
     * edge. For example, b.com matches a.b.com (index 2, preceded by a dot, ending at length 7)
     * but not ab.com (preceded by a). Only the first occurrence of each pattern is examined.
     */
    public final boolean matchesAny(String[] patterns, String host) {
        if (patterns == null || patterns.length == 0
                || host == null || host.isEmpty()) {
            return false;
        }
        for (String pattern : patterns) {
            int idx = host.indexOf(pattern);
            if (idx >= 0) {
                // preceding char must be a dot (or idx == 0 for full-host pattern)
                if (idx <= 0 || host.charAt(idx - 1) == '.') {
                    int end = idx + pattern.length();
                    // trailing char must be a dot or nothing at all
                    if (end >= host.length() || host.charAt(end) == '.') {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    //  Settings loader
    // -------------------------------------------------------------------------

    public void loadSettings(SettingsProvider provider) {
        if (provider == null) {
            provider = new DefaultSettings();
        }
        SettingsProvider p = provider;

        // The current flag is passed as the default, so a provider with no up value leaves it
        // unchanged.
        this.flag = p.getInt("up", this.flag);

        final Charset utf8 = Charset.defaultCharset();

        // --- ABP whitelist ---
        String abpRaw = p.getString("wlb", "");
        if (abpRaw == null) abpRaw = "";
        // The comma is added only after non-empty provider text, so the built-in entries that
        // follow are joined without an empty leading token.
        StringBuilder sb = new StringBuilder(abpRaw.isEmpty() ? "" : abpRaw + ",");
        sb.append(new String(Base64.decode("di5xcS5jb20seW91a3UuY29tLGlxaXlpLmNvbSxtZ3R2LmNvbQ==".getBytes(Constants.utf8), 0)));
        // Each list is the provider's entries followed by the decoded built-in entries, all split,
        // trimmed and lower-cased by splitLower.
        this.abpWhiteList = splitLower(sb.toString(), ',');

        // --- Sniffer whitelist ---
        String snifferRaw = p.getString("wlr", "");
        if (snifferRaw == null) snifferRaw = "";
        StringBuilder sb2 = new StringBuilder(snifferRaw.isEmpty() ? "" : snifferRaw + ",");
        sb2.append(new String(Base64.decode("di5xcS5jb20seW91a3UuY29tLGlxaXlpLmNvbSxtZ3R2LmNvbSxiaWxpYmlsaS5jb20=".getBytes(utf8), 0)));
        this.snifferWhiteList = splitLower(sb2.toString(), ',');

        // --- Script whitelist ---
        String scriptRaw = p.getString("wls", "");
        if (scriptRaw == null) scriptRaw = "";
        StringBuilder sb3 = new StringBuilder(scriptRaw.isEmpty() ? "" : scriptRaw + ",");
        sb3.append(new String(Base64.decode("di5xcS5jb20=".getBytes(utf8), 0)));
        this.scriptWhiteList = splitLower(sb3.toString(), ',');

    }

    // -------------------------------------------------------------------------
    //  Internal helpers
    // -------------------------------------------------------------------------

    /** Fast host extraction: find "://", take until next '/', '?', '#', ':' or end. */
    public final String extractHost(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Input with no slash is returned as given, without lower-casing, so a bare host keeps any
        // capitals.
        if (url.indexOf('/') < 0) {
            return url;   // already just a host
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return null;
        }
        String rest = url.substring(schemeEnd + 3);
        for (char c : "/?#:".toCharArray()) {
            int slash = rest.indexOf(c);
            if (slash >= 0) {
                rest = rest.substring(0, slash);
            }
        }
        String result = rest.toLowerCase(Locale.ROOT);
        return result.isEmpty() ? null : result;
    }

    /** Split a string on delim, trim each token, lower-case, collect into a set. */
    public final String[] splitLower(String input, char delim) {
        // Null or empty input gives null, not an empty array.
        if (input == null || input.isEmpty()) {
            return null;
        }
        // The HashSet drops duplicates and does not keep input order, so A, b,a yields a and b in
        // either order.
        Set<String> set = new HashSet<String>();
        int start = 0;
        int len = input.length();
        while (start < len) {
            int end = input.indexOf(delim, start);
            if (end < 0) {
                end = len;
            }
            set.add(input.substring(start, end).trim().toLowerCase(Locale.ROOT));
            // Stepping past the delimiter means a trailing comma ends the loop without an extra
            // token, while a leading or doubled comma adds an empty string.
            start = end + 1;
        }
        return set.toArray(new String[0]);
    }

    // -------------------------------------------------------------------------
    //  toString
    // -------------------------------------------------------------------------

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CloudConfig{tag=");
        sb.append(tag);
        sb.append(", defaultSearchEngine='");
        sb.append((String) null);
        sb.append("', baiduPid='");
        sb.append((String) null);
        sb.append("', sougouPid='");
        sb.append((String) null);
        sb.append("', shenmaPid='");
        sb.append((String) null);
        sb.append("', toutiaoPid='");
        sb.append((String) null);
        sb.append("', flag=");
        sb.append(flag);
        sb.append(", abpWhiteList=").append(Arrays.toString(this.abpWhiteList));
        sb.append(", snifferWhiteList=").append(Arrays.toString(this.snifferWhiteList));
        sb.append(", scriptWhiteList=").append(Arrays.toString(this.scriptWhiteList));
        sb.append('}');
        return sb.toString();
    }
}
