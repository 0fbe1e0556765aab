/*
 * Describes a file addressed by a Uri, with its name, MIME type, size and modification time, and
 * reports that modification time as its Clock reading.
 */
package app.config;

import android.net.Uri;

import app.format.Clock;

public class OfflinePage implements Clock {
    public Uri fileUri;
    public String mimeType;
    public long sizeBytes;
    public String name;
    public long lastModified;

    public OfflinePage(Uri uri) {
        this.fileUri = uri;
        this.name = null;
        this.mimeType = null;
        this.lastModified = 0L;
    }

    @Override
    public long nowMillis() {
        return this.lastModified;
    }

    public String getUriString() {
        return this.fileUri.toString();
    }

    /**
     * mimeType must be assigned before this is called, since the constructor leaves it null.
     */
    public boolean isPdf() {
        return this.mimeType.equals("application/pdf");
    }

    @Override // java.lang.Object
    public String toString() {
        return "OfflinePage{fileUri=" + this.fileUri + ", name='" + this.name + "', mimeType='" + this.mimeType + "', lastModified=" + this.lastModified + '}';
    }
}
