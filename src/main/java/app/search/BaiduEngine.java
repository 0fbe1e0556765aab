/*
 * Gives the engine's name and its mobile and desktop query URL prefixes, each ending in an empty
 * query parameter. Both URL methods first require CloudConfig.getInstance() to be non-null and
 * throw NullPointerException otherwise.
 */
package app.search;

import java.util.Objects;

import app.config2.CloudConfig;

public class BaiduEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://m.baidu.com/s?word=";
    }

    @Override
    public String getName() {
        return "baidu";
    }

    @Override
    public String getDesktopUrl() {
        Objects.requireNonNull(CloudConfig.getInstance());
        return "https://www.baidu.com/s?word=";
    }
}
