package app.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-site settings, one per domain (table "conf"). Each switch k takes two bits of flags: bit 2k
 * marks that the site overrides it and bit 2k+1 holds the value. Switch 0 turns the site's
 * settings on, 1 JavaScript, 2 and 3 images/pop-ups, 4 cookies, 5 redirects, 7 dark pages, 8
 * history off; bits 12-13 hold the cookie mode (index + 1, 0 = the app's).
 */
public class CacheEntry {
    /** The app's user agent ("use global"). */
    public static final int GLOBAL_USER_AGENT = -1000;
    /** The user agent typed for this site, kept in userAgent. */
    public static final int CUSTOM_USER_AGENT = -999;

    public int flags = 0;
    public int userAgentId = GLOBAL_USER_AGENT;
    public String userAgent = null;

    public boolean isOverridden(int index) {
        return ((flags >> (index * 2)) & 1) != 0;
    }

    public boolean getFlagOrDefault(int index, boolean defaultValue) {
        return isOverridden(index) ? ((flags >> (index * 2 + 1)) & 1) != 0 : defaultValue;
    }

    public boolean getFlag(int index, boolean defaultValue) {
        return getFlagOrDefault(index, defaultValue);
    }

    public void setFlag(int index, boolean value) {
        flags = (flags & ~(3 << (index * 2))) | ((value ? 3 : 1) << (index * 2));
    }

    /** Images (switch 3). */
    public boolean getOrDefault(boolean defaultValue) {
        return getFlagOrDefault(3, defaultValue);
    }

    /** Redirects (switch 5). */
    public boolean getOrDefaultAlt(boolean defaultValue) {
        return getFlagOrDefault(5, defaultValue);
    }

    /** The site's own settings are on. */
    public boolean isEnabled() {
        return getFlagOrDefault(0, false);
    }

    public boolean hasCustomSettings() {
        return isEnabled();
    }

    public boolean isDarkMode(boolean defaultValue) {
        return getFlagOrDefault(7, defaultValue);
    }

    public boolean hasHistoryOverride() {
        return isOverridden(8);
    }

    public boolean isHistoryDisabled(boolean defaultValue) {
        return getFlagOrDefault(8, defaultValue);
    }

    /** The typed user agent when this site uses one, else the given default. */
    public String getUserAgent(String defaultValue) {
        return userAgentId == CUSTOM_USER_AGENT && userAgent != null && !userAgent.isEmpty() ? userAgent : defaultValue;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Nothing differs from the app's settings; such an entry is removed rather than stored. */
    public boolean isDefault() {
        return flags == 0 && userAgentId == GLOBAL_USER_AGENT && (userAgent == null || userAgent.isEmpty());
    }

    public boolean isEmpty() {
        return isDefault();
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("flags", flags);
            json.put("uaId", userAgentId);
            if (userAgent != null) {
                json.put("ua", userAgent);
            }
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    /** Null when the text is not an entry. */
    public static CacheEntry fromJson(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            CacheEntry entry = new CacheEntry();
            entry.flags = json.optInt("flags", 0);
            entry.userAgentId = json.optInt("uaId", GLOBAL_USER_AGENT);
            entry.userAgent = json.has("ua") ? json.getString("ua") : null;
            return entry;
        } catch (JSONException e) {
            return null;
        }
    }

    public String serialize() {
        return toJson();
    }

    public static CacheEntry parse(String text) {
        return fromJson(text);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CacheEntry)) {
            return false;
        }
        CacheEntry entry = (CacheEntry) other;
        return flags == entry.flags && userAgentId == entry.userAgentId
                && (userAgent == null ? entry.userAgent == null : userAgent.equals(entry.userAgent));
    }

    @Override
    public int hashCode() {
        return flags * 31 + userAgentId;
    }
}
