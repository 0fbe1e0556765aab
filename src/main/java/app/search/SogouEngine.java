/*
 * Gives a fixed name and two query URL prefixes that differ in host, path and parameter name:
 * keyword for mobile and query for desktop. Both URL methods throw NullPointerException when
 * CloudConfig.getInstance() returns null.
 */
package app.search;

import java.util.Objects;

import app.config2.CloudConfig;

public class SogouEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://wap.sogou.com/web/sl?keyword=";
    }

    @Override
    public String getName() {
        return "sougou";
    }

    @Override
    public String getDesktopUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://www.sogou.com/web?query=";
    }
}
