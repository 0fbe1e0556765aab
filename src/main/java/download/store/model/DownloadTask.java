package download.store.model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Internal model representing a single download task held in the task store and database. */
public class DownloadTask {

    /** Task id. */
    public long   id;
    /** Display name. */
    public String name;
    public String url;

    /** Optional explicit file path. */
    public String path;

    /** String form of {@link #fileUri}. */
    public String uriString;

    /** Output file {@link android.net.Uri}. */
    public Uri    fileUri;

    /** The MIME type of the downloaded file (e.g. "video/mp4"). */
    public String mimeType;

    /** Optional HTTP headers for this task; `null` when there are none. */
    public Map<String, String> headers;

    /** Internal config flags (see {@link #setFlagSet}). */
    public int    flags;

    /** Scheduling priority. */
    public int    priority;

    /** Optional remark. */
    public String remark;

    /** Current download state. */
    public int status = 90;

    /** Total expected bytes; zero or less means unknown. */
    public long totalSize;

    /** Bytes downloaded so far across all chunks. */
    public long downloadedSize;

    /** Aggregate download speed; `-1` once all bytes are downloaded. */
    public long speed;

    /** Number of chunks. */
    public int chunkCount = 1;

    /** Creation time. */
    public long createdAt;

    /** Time of the last update. */
    public long updatedAt;


    // ── Convenience methods ──
    /** Returns `true` when flag bit 1 (total size known) is set. */
    public boolean isFlagSet() { return (flags & 1) == 1; }

    /**
     * Enables or disables flag bit 1 (total size known).
     *
     * @param set `true` to mark the total size as known.
     */
    public void setFlagSet(boolean set) {
        // Only bit 1 changes; all other flag bits keep their values.
        flags = set ? (flags | 1) : (flags & ~1);
    }
    /**
     * Updates the total size and automatically clears the total-size-known flag if the
     * new value is not positive.
     *
     * @param size Expected file size in bytes (must be positive for known-length downloads).
     */
    public void setTotalSize(long size) {
        // A non-positive size clears the flag, but a positive size never sets it, so callers must
        // set the flag themselves.
        if (size <= 0) setFlagSet(false);
        // The size is stored even when it is zero or negative.
        this.totalSize = size;
    }
    public void setDownloadedSize(long size) {
        this.downloadedSize = size;
    }

    /**
     * Sets the file URI for this task and synchronizes the `uriString` backing field.
     *
     * @param uri The {@link android.net.Uri} or `null` to clear.
     */
    public void setFileUri(Uri uri) {
        this.fileUri   = uri;
        // Keeps both fields in step; clearing the URI also clears the string form.
        this.uriString = uri == null ? null : uri.toString();
    }
    /**
     * Adds or removes a single HTTP request header.
     *
     * <p>Passing `null` as `value` deletes the header; the map is dropped
     * once it becomes empty.</p>
     *
     * @param key   Header name; empty names are ignored.
     * @param value Header value or `null` to remove.
     */
    public void putHeader(String key, String value) {
        // A null key throws NullPointerException here; an empty key is silently ignored.
        if (key.isEmpty()) return;
        // Removing from a map that does not exist is a no-op, and no map is created for it.
        if (value == null && headers == null) return;
        if (headers == null) headers = new HashMap<>();
        if (value == null) headers.remove(key);
        else headers.put(key, value);
        // Keeps the rule that headers is either null or non-empty, so null means there are no
        // headers.
        if (headers.isEmpty()) headers = null;
    }

    @Override
    public String toString() {
        // A null header map prints as the text null inside the quotes.
        final StringBuilder sb = new StringBuilder("DownloadTask{");
        sb.append("id=").append(id)
                .append(", name='").append(name).append('\'')
                .append(", downloadedSize=").append(downloadedSize)
                .append(", totalSize=").append(totalSize)
                .append(", speed=").append(speed)
                .append(", status=").append(status)
                .append(", url='").append(url).append('\'')
                .append(", chunks=").append(chunkCount)
                .append(", path='").append(path).append('\'')
                .append(", mimeType='").append(mimeType).append('\'')
                .append(", fileUri=").append(fileUri)
                .append(", headers='").append(headers).append('\'')
                .append(", priority=").append(priority)
                .append(", flags=").append(flags)
                .append(", createdAt=").append(createdAt)
                .append(", updatedAt=").append(updatedAt)
                .append('}');
        return sb.toString();
    }
}
