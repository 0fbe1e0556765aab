/*
 * Declares an entry type built from an id string and a Cling container.
 */
package app.media.server.config;

import org.fourthline.cling.support.model.container.Container;

public class RootEntry {
    public RootEntry(String id, Container info) {}
}
