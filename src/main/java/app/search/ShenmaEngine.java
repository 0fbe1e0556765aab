/*
 * Gives a fixed name and one query URL prefix, used for both mobile and desktop. Both URL methods
 * first require CloudConfig.getInstance() to be non-null and throw NullPointerException otherwise.
 */
package app.search;

import java.util.Objects;

import app.config2.CloudConfig;

public class ShenmaEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://yz.m.sm.cn/s?q=";
    }

    @Override
    public String getName() {
        return "shenma";
    }

    @Override
    public String getDesktopUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://yz.m.sm.cn/s?q=";
    }
}
