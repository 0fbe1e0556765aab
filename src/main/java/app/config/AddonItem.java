/*
 * Holds one add-on record read from JSON. fromJson copies the url and code, plus the optional oid,
 * name, author, info and flag fields, and setUrl keeps urlList derived from the comma-separated
 * url. isBlank lets callers reject records that lack a url or code.
 */
package app.config;

import java.util.List;

import app.util.AppUtils;
import org.json.JSONObject;

public class AddonItem {
    public int itemId;
    public int oid;
    public String name;
    public String author;
    public String url;
    public String info;
    public String code;
    public int flag;
    public String[] urlList;

    public AddonItem() {
        oid = 0;
        flag = 0;
        urlList = new String[0];
    }

    @Override
    public String toString() {
        return "AddonItem{" +
                "id=" + itemId +
                ", oid=" + oid +
                ", name='" + name + '\'' +
                ", author='" + author + '\'' +
                ", url='" + url + '\'' +
                ", info='" + info + '\'' +
                ", code='" + code + '\'' +
                ", flag=" + flag +
                '}';
    }

    /**
     * Fills the item only when both url and code are present and non-null. Otherwise the
     * constructor defaults remain, with url and code null, so isBlank returns true. itemId is
     * never read from the JSON.
     */
    public static AddonItem fromJson(JSONObject json) {
        AddonItem item = new AddonItem();
        if (!json.isNull("url") && !json.isNull("code")) {
            item.setUrl(json.optString("url"));
            item.code = json.optString("code");
            if (!json.isNull("oid")) {
                item.oid = json.optInt("oid");
            }
            if (!json.isNull("name")) {
                item.name = json.optString("name");
            }
            if (!json.isNull("author")) {
                item.author = json.optString("author");
            }
            if (!json.isNull("info")) {
                item.info = json.optString("info");
            }
            if (!json.isNull("flag")) {
                item.flag = json.optInt("flag", 0);
            }
        }
        return item;
    }

    public boolean isBlank() {
        return url == null || url.isEmpty() || code == null || code.isEmpty();
    }

    /**
     * Assign url through this method so that urlList stays in step with it. A null or empty value
     * gives an empty array, not null.
     */
    public void setUrl(String str) {
        String[] array;
        this.url = str;
        if (str == null || str.isEmpty()) {
            array = new String[0];
        } else {
            List<String> list = AppUtils.splitTrimmed(str, ',');
            array = list.toArray(new String[0]);
        }
        urlList = array;
    }
}
