/*
 * Empty interface that TabManager implements; it declares no methods.
 */
package app.tabs.manager;

public interface TabManagerListener {
}
