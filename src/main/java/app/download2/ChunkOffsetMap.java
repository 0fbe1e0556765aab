package app.download2;

import java.util.HashMap;

public class ChunkOffsetMap {
    /**
     * Keyed by Long offsets; the field is null until assigned.
     */
    public HashMap<Long, String> offsets;
}
