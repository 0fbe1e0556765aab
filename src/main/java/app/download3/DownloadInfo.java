package app.download3;

/**
 * What the page offered for download, as the confirm dialog shows and edits it. fileName is null
 * until it is known; a contentLength below 0 means the size is unknown.
 */
public class DownloadInfo {
    public String url;
    public String fileName;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public long contentLength;

    public DownloadInfo(String url, String fileName, String userAgent, String contentDisposition,
                        String mimeType, long contentLength) {
        this.url = url;
        this.fileName = fileName;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }
}
