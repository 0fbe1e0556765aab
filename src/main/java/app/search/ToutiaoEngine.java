/*
 * Gives a fixed name and one query URL prefix, used for both mobile and desktop, ending in an
 * empty keyword parameter. Both URL methods throw NullPointerException when
 * CloudConfig.getInstance() returns null.
 */
package app.search;

import java.util.Objects;

import app.config2.CloudConfig;

public class ToutiaoEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://so.toutiao.com/search/?keyword=";
    }

    @Override
    public String getName() {
        return "toutiao";
    }

    @Override
    public String getDesktopUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://so.toutiao.com/search/?keyword=";
    }
}
