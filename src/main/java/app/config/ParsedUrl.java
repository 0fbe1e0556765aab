/*
 * Wraps a URL with the range UrlParser reports for its file extension, a creation time in
 * milliseconds, and bit flags that record a media match and the blocked argument.
 */
package app.config;

import java.util.Locale;

import app.url.UrlParser;
import app.url.UrlUtils;

public class ParsedUrl {
    public int flags;
    public long timestamp;
    public String url;
    public int[] range;

    public ParsedUrl(String url, boolean blocked) {
        this.flags = 0;
        this.range = null;
        this.timestamp = 0L;
        this.url = url;
        UrlParser urlParser = new UrlParser(url);
        // range must be set before the flags below are computed, because getHost reads it.
        this.range = urlParser.getFileExtensionRange();
        this.timestamp = System.currentTimeMillis();
        // Bit 2 is set when the text in range is a media extension, and bit 1 carries blocked. isInList
        // tests bit 2 only.
        this.flags |= UrlUtils.isMediaExtension(getHost()) ? 2 : 0;
        this.flags = (blocked ? 1 : 0) | this.flags;
    }

    /**
     * Returns the lower-cased text inside range, or an empty string when range is null, shorter
     * than two, reversed or negative.
     */
    public String getHost() {
        int[] range = this.range;
        return (range != null && range.length >= 2 && range[1] >= range[0] && range[0] >= 0)
                ? this.url.substring(range[0], range[1]).toLowerCase(Locale.ROOT)
                : "";
    }

    public boolean isInList() {
        return (this.flags & 2) == 2;
    }
}
