package app.download2;

import java.util.HashMap;

public class ChunkOffsetMap {
    /**
     * Keyed by task id; the field is null until assigned.
     */
    public HashMap<Long, String> urls;
}
