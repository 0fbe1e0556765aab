/*
 * Represents a saved link or folder entry with a title, folder, order, and creation and update
 * times. The constructors chain down to the six-argument one, which leaves id at 0. create also
 * stamps both times with the current time in seconds. Equality and hashing cover all seven fields,
 * so two entries that differ only in id or timestamps are unequal.
 */
package app.config;

public class HistoryItem {
    public int id;
    public String url;
    public String title;
    public String folder;
    public int order;
    public long createdAt;
    public long updatedAt;

    public HistoryItem() {
        this(null, null);
    }

    public HistoryItem(String url, String title) {
        this(url, title, null, -1, 0L, 0L);
    }

    /**
     * Note the argument order: updatedAt comes before createdAt.
     */
    public HistoryItem(String url, String title, String folder, int order, long updatedAt, long createdAt) {
        this.id = 0;
        this.url = url;
        this.title = title;
        this.folder = folder;
        this.order = order;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public static HistoryItem create(String url, String title, String folder) {
        HistoryItem item = new HistoryItem(url, title, folder, -1, 0L, 0L);
        // Integer division by 1000 stores whole seconds since the epoch; for example, 5999 ms
        // becomes 5.
        long now = System.currentTimeMillis() / 1000;
        item.createdAt = now;
        item.updatedAt = now;
        return item;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public boolean isUrlEmpty() {
        return url == null || url.isEmpty();
    }

    public boolean isFolder() {
        return url != null && url.startsWith("folder://");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HistoryItem.class != o.getClass()) return false;
        HistoryItem other = (HistoryItem) o;
        return id == other.id &&
                order == other.order &&
                createdAt == other.createdAt &&
                updatedAt == other.updatedAt &&
                (url != null ? url.equals(other.url) : other.url == null) &&
                (title != null ? title.equals(other.title) : other.title == null) &&
                (folder != null ? folder.equals(other.folder) : other.folder == null);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (folder != null ? folder.hashCode() : 0);
        result = 31 * result + order;
        // Each long is folded into an int by XOR-ing its high and low 32 bits, using the same
        // fields that equals compares; for a createdAt of 1 the term is 1.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "HistoryItem{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", folder='" + folder + '\'' +
                ", order=" + order +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
