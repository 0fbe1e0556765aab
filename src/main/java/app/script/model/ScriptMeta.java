package app.script.model;

/**
 * Holds a script's descriptive metadata as public mutable fields: name, version, links, two
 * timestamps and an enabled state. toString prints every field for logs.
 */
public class ScriptMeta {
    public int id;
    public String name;
    public String version;
    public String iconUrl;
    public String homepageUrl;
    public String supportUrl;
    public String downloadUrl;
    public long lastUpdatedAt;
    public long createdAt;
    public boolean enabled;

    @Override
    public String toString() {
        return "ScriptMeta{id=" + id + ", name='" + name + "', version='" + version + "', iconUrl='" + iconUrl
                + "', homepageUrl='" + homepageUrl + "', supportUrl='" + supportUrl + "', downloadUrl='" + downloadUrl + "', lastUpdatedAt=" + lastUpdatedAt + ", createdAt=" + createdAt + ", enabled=" + enabled + '}';
    }
}
