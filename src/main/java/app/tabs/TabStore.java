/*
 * Tab state contract with the same load, exists and save operations as TabPersistence, which
 * ForwardingTabStore bridges.
 */
package app.tabs;

public interface TabStore {

    TabState load();

    boolean exists();

    boolean save(TabState data);

}
