package app.media.server.config;

import java.util.HashMap;

public class ServerRegistry {

    /**
     * This map is filled once, by the static block when the class loads.
     */
    public static HashMap<String, RootEntry> entries = new HashMap<String, RootEntry>();

    static { // entry 0 : the root folder
        {
            k.c.a.l.b.n.a info = new k.c.a.l.b.n.a();
            info.a = "0";
            info.b = "-1";
            info.c = "Acme MediaServer root directory";
            info.d = "Acme Media Server";
            info.e = true;

            // The map key, the entry id and info.a are all "0"; keep them equal.
            RootEntry entry = new RootEntry("0", info);
            entries.put("0", entry);
        }
    }
}
