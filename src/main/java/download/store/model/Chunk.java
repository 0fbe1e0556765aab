package download.store.model;

/**
 * Represents one contiguous byte-range of a download file.
 *
 * The live byte range is computed as `begin = offset + downloaded`
 * and `end = offset + length - 1`.
 */
public class Chunk {

    /** Primary key in the `chunks` database table. */
    public long id;

    /** Id of the owning {@link DownloadTask}. */
    public long taskId;

    /** Byte offset of this chunk within the file. */
    public long offset;

    /** Total number of bytes assigned to this chunk. */
    public long length;

    /** Bytes written so far for this chunk. */
    public long downloaded;

    /** Current download speed of this chunk. */
    public long speed;

    /**
     * begin and end are derived, not stored. For offset 100, length 50 and downloaded 20, begin is
     * 120 and end is 149. The end is inclusive, the last byte of the range.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Chunk{");
        sb.append("id=")
                .append(id)
                .append(", taskId=")
                .append(taskId)
                .append(", offset=")
                .append(offset)
                .append(", length=")
                .append(length)
                .append(", begin=")
                .append(offset + downloaded)
                .append(", end=")
                .append((offset + length) - 1)
                .append(", downloaded=")
                .append(downloaded)
                .append('}');

        return sb.toString();
    }
}
