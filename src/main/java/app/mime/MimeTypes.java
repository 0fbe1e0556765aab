package app.mime;

import java.util.Locale;

/**
 * The file extension and MIME type table shared by the downloader, the download screens and the
 * file chooser. Where one type has several extensions, the first one listed is its usual one.
 */
public final class MimeTypes {
    /** Extension, type, extension, type, ...: each extension is followed by its type. */
    public static final String[] EXTENSIONS_AND_TYPES = {
            "txt", "text/plain", "html", "text/html", "htm", "text/html", "mht", "message/rfc822",
            "css", "text/css", "csv", "text/csv", "xml", "text/xml", "js", "text/javascript",
            "json", "application/json", "jsonld", "application/ld+json", "pdf", "application/pdf",
            "rtf", "application/rtf", "epub", "application/epub+zip", "azw", "application/vnd.amazon.ebook",
            "doc", "application/msword",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls", "application/vnd.ms-excel",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt", "application/vnd.ms-powerpoint",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "odt", "application/vnd.oasis.opendocument.text",
            "ods", "application/vnd.oasis.opendocument.spreadsheet",
            "odp", "application/vnd.oasis.opendocument.presentation",
            "xul", "application/vnd.mozilla.xul+xml", "sh", "application/x-sh", "php", "application/x-httpd-php",
            "py", "text/x-python", "apk", "application/vnd.android.package-archive",
            "zip", "application/zip", "gz", "application/gzip", "gzip", "application/gzip",
            "tgz", "application/gzip", "tar", "application/x-tar", "gtar", "application/x-gtar",
            "rar", "application/x-rar-compressed", "7z", "application/x-7z-compressed",
            "bz", "application/x-bzip", "bz2", "application/x-bzip2", "z", "application/x-compress",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
            "webp", "image/webp", "bmp", "image/bmp", "svg", "image/svg+xml", "ico", "image/x-icon",
            "tif", "image/tiff", "tiff", "image/tiff", "heic", "image/heic",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
            "oga", "audio/ogg", "opus", "audio/opus", "wav", "audio/wav", "flac", "audio/flac",
            "mid", "audio/midi", "mp4", "video/mp4", "m4v", "video/mp4", "webm", "video/webm",
            "mkv", "video/x-matroska", "avi", "video/x-msvideo", "mov", "video/quicktime",
            "3gp", "video/3gpp", "flv", "video/x-flv", "ts", "video/mp2t", "m3u8", "application/vnd.apple.mpegurl",
            "ttf", "font/ttf", "otf", "font/otf", "woff", "font/woff", "woff2", "font/woff2",
            "bin", "application/octet-stream",
    };

    private MimeTypes() {
    }

    /** Index of the extension (without its dot, in any case) in EXTENSIONS_AND_TYPES, or -1. */
    public static int indexOfExtension(String extension) {
        if (extension == null) {
            return -1;
        }
        for (int i = 0; i < EXTENSIONS_AND_TYPES.length; i += 2) {
            if (EXTENSIONS_AND_TYPES[i].equalsIgnoreCase(extension)) {
                return i;
            }
        }
        return -1;
    }

    /** The type of the extension, or defaultType when the table doesn't list it. */
    public static String getMimeType(String extension, String defaultType) {
        int index = indexOfExtension(extension);
        return index < 0 ? defaultType : EXTENSIONS_AND_TYPES[index + 1];
    }

    /** The usual extension of the type (parameters ignored), or null when the table has none. */
    public static String getExtension(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        String type = (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
        for (int i = 1; i < EXTENSIONS_AND_TYPES.length; i += 2) {
            if (EXTENSIONS_AND_TYPES[i].equals(type)) {
                return EXTENSIONS_AND_TYPES[i - 1];
            }
        }
        return null;
    }
}
