package app.settings.store;

// Marker kept in the memory store for a string value that was set to null.
public class Tombstone{
    /**
     * One shared marker is enough, because getString checks it by type.
     */
    public static final Tombstone INSTANCE = new Tombstone();
}
