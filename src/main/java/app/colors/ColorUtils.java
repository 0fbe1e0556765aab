package app.colors;

import android.graphics.Color;

import app.util2.BrowserUtils;

public final class ColorUtils {

    /**
     * A stable colour for a URL, the one LocaleIconUtils.createIconBitmap paints a site tile with:
     * each channel from three hex digits of the URL's MD5, reduced to 100..227.
     */
    public static int colorForUrl(String url) {
        String hash = BrowserUtils.md5(url == null ? "" : url);
        int r = Integer.parseInt(hash.substring(0, 3), 16) % 0x80 + 0x64;
        int g = Integer.parseInt(hash.substring(hash.length() - 3), 16) % 0x80 + 0x64;
        int b = Integer.parseInt(hash.substring(hash.length() / 2 - 3, hash.length() / 2), 16) % 0x80 + 0x64;
        return Color.rgb(r, g, b);
    }
}
