/*
 * Gives an engine's name and its mobile and desktop query URL prefixes.
 */
package app.search;

public interface SearchEngine {
    String getMobileUrl();

    String getName();

    String getDesktopUrl();
}
