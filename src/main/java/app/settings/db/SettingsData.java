/*
 * Holds one settings row and converts it to and from JSON, where updatedAt travels under the key
 * lastUpdatedAt. setTitle, setContent and the note reads in fromJson and
 * SettingsDao.readFromCursor turn an empty string into null, so blank and absent text look the
 * same after a read. The two factories fix type 1 for entries with content and type 2 for
 * title-only entries, stamping both times with the same current millisecond.
 */
package app.settings.db;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    public int id;
    public String title; // key
    public String content;
    public String note;
    public int flag;
    public int type;
    /**
     * Milliseconds since the epoch when set by the factories; 0 when never set.
     */
    public long updatedAt;
    public long createdAt;

    public SettingsData() {
    }

    public static SettingsData fromJson(JSONObject object) {
        SettingsData data = null;
        // A null or empty object gives null; missing keys give 0 for numbers and an empty string,
        // hence null, for text.
        if (object != null && object.length() > 0) {
            try {
                data = new SettingsData();
            } catch (Exception e) {
                return data;
            }
            try {
                data.id = object.optInt("id");
                data.setTitle(object.optString("title"));
                data.setContent(object.optString("content"));

                String summary = object.optString("note");
                data.note = (summary != null && summary.isEmpty()) ? null : summary;
                data.flag = object.optInt("flag");

                data.type = object.optInt("type");
                data.updatedAt = object.optLong("lastUpdatedAt");
                data.createdAt = object.optLong("createdAt");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static SettingsData createWithContent(int id, String title, String content) {
        SettingsData data = new SettingsData(id, title, content, 1);
        // Chained assignment gives both timestamps the identical value.
        data.createdAt = data.updatedAt = System.currentTimeMillis();
        return data;
    }

    public static SettingsData createTitleOnly(int id, String title) {
        SettingsData data = new SettingsData(id, title, null, 2);
        data.createdAt = data.updatedAt = System.currentTimeMillis();
        return data;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // putOpt skips null values, so a null title, content or note is left out, and fromJson
            // reads it back as null.
            json.putOpt("id", id);
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.putOpt("note", note);

            json.putOpt("flag", flag);
            json.putOpt("type", type);
            json.putOpt("lastUpdatedAt", updatedAt);
            json.putOpt("createdAt", createdAt);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setTitle(String title) {
        this.title = (title != null && title.isEmpty()) ? null : title;
    }

    public void setContent(String content) {
        this.content = (content != null && content.isEmpty()) ? null : content;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SettingsData{");
        sb.append("id=").append(id);
        sb.append(", key='").append(title).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", note='").append(note).append('\'');
        sb.append(", flag=").append(flag);
        sb.append(", type=").append(type);
        sb.append(", lastUpdatedAt=").append(updatedAt);
        sb.append(", createdAt=").append(createdAt);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Unlike the setters, this constructor stores empty strings as given and leaves both
     * timestamps at 0.
     */
    public SettingsData(int id, String title, String content, int type) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
    }
}
