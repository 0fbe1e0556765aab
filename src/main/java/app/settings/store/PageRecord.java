/*
 * Holds a page's title, URL and timestamp in public fields, and reports whether the device runs
 * API level 29 (Android 10) or later.
 */
package app.settings.store;

import android.os.Build;

public class PageRecord {
    public String title;
    public String url;
    public long timestamp;

    public PageRecord(String title, String url, long timestamp, int flag4) {
        this.title = title;
        this.url = url;
        this.timestamp = timestamp;
    }
    public boolean isAndroidQOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

}
