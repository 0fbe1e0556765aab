package adblock.rule;

import org.json.JSONObject;

/**
 * A filter list: its URL, the file its rules are downloaded to, the header fields read from that
 * file, and whether it is in use. The list file keeps one per line as JSON (toString / parse).
 */
public class Subscription {
    public String url;
    public String path;
    public String title;
    public String homepage;
    public String license;
    public int ruleCount;
    /** Checked in the subscriptions screen; only checked lists are loaded by the engine. */
    public boolean selected;

    public Subscription() {
    }

    public Subscription(String url, String path, String title, boolean selected) {
        this.url = url;
        this.path = path;
        this.title = title;
        this.selected = selected;
    }

    /** Returns null for a line that is not a JSON object with a url. */
    public static Subscription parse(String line) {
        try {
            JSONObject json = new JSONObject(line);
            Subscription subscription = new Subscription(json.optString("url", null), json.optString("filePath", null),
                    json.optString("title", null), json.optBoolean("enabled"));
            subscription.homepage = json.optString("homepage", null);
            subscription.license = json.optString("license", null);
            subscription.ruleCount = json.optInt("ruleCount");
            return subscription.url == null || subscription.url.isEmpty() ? null : subscription;
        } catch (Exception e) {
            return null;
        }
    }

    public String toString() {
        try {
            return new JSONObject().put("url", url).put("filePath", path).put("title", title).put("homepage", homepage)
                    .put("license", license).put("ruleCount", ruleCount).put("enabled", selected).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The same list is the same URL, whatever its file or state. */
    public boolean equals(Object obj) {
        return obj instanceof Subscription && url != null && url.equals(((Subscription) obj).url);
    }

    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
