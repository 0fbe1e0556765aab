/*
 * Supplies the URL from which WebTab's constructor opens or restores a tab.
 */
package app.tabs.model;

public interface UrlProvider {
    String getUrl();
}
