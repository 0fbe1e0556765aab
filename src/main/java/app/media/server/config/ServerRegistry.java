package app.media.server.config;

import java.util.HashMap;

import org.fourthline.cling.support.model.container.Container;

public class ServerRegistry {

    /**
     * This map is filled once, by the static block when the class loads.
     */
    public static HashMap<String, RootEntry> entries = new HashMap<String, RootEntry>();

    static { // entry 0 : the root folder
        {
            Container info = new Container();
            info.setId("0");
            info.setParentID("-1");
            info.setTitle("Acme MediaServer root directory");
            info.setCreator("Acme Media Server");
            info.setRestricted(true);

            // The map key, the entry id and the info id are all "0"; keep them equal.
            RootEntry entry = new RootEntry("0", info);
            entries.put("0", entry);
        }
    }
}
