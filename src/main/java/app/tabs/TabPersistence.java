/*
 * Storage contract for tab state: load it, report whether saved state exists, and save it,
 * returning success.
 */
package app.tabs;

public interface TabPersistence {

    TabState load();

    boolean exists();

    boolean save(TabState data);

}
