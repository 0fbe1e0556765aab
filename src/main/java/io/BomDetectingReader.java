/*
 * Reader that looks for a byte order mark in the first four bytes of a stream, picks the matching
 * charset and decodes the rest with it. Without a mark it uses the given charset, or the platform
 * default when that is null. The bytes after the mark go back into a PushbackInputStream, so
 * decoding starts right after the mark. read and close delegate to the inner InputStreamReader.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomDetectingReader extends Reader {
    public final InputStreamReader reader;

    public BomDetectingReader(InputStream in, String charset) throws IOException {
        String bomCharset;
        byte[] bomBuffer = new byte[4];
        PushbackInputStream pushbackInputStream = new PushbackInputStream(in, 4);
        int remaining;
        // A single read may return fewer than four bytes, or -1 for an empty stream. Unfilled
        // slots stay 0, so the comparisons below see zeros there.
        int bytesRead = pushbackInputStream.read(bomBuffer, 0, bomBuffer.length);
        // For the input EF BB BF 41, this branch matches with bytesRead 4, so remaining is 1 and
        // only the 41 is pushed back below.
        if ((bomBuffer[0] & 255) == 239 && (bomBuffer[1] & 255) == 187 && (bomBuffer[2] & 255) == 191) {
            bomCharset = "UTF-8";
            remaining = bytesRead - 3;
        } else if ((bomBuffer[0] & 255) == 254 && (bomBuffer[1] & 255) == 255) {
            bomCharset = "UTF-16BE";
            remaining = bytesRead - 2;
        } else if ((bomBuffer[0] & 255) == 255 && (bomBuffer[1] & 255) == 254
                // FF FE 00 00 is the UTF-32LE mark, handled below
                && !(bytesRead >= 4 && bomBuffer[2] == 0 && bomBuffer[3] == 0)) {
            bomCharset = "UTF-16LE";
            remaining = bytesRead - 2;
        } else if (bomBuffer[0] == 0 && bomBuffer[1] == 0 && (bomBuffer[2] & 255) == 254 && (bomBuffer[3] & 255) == 255) {
            bomCharset = "UTF-32BE";
            remaining = bytesRead - 4;
        } else if ((bomBuffer[0] & 255) == 255 && (bomBuffer[1] & 255) == 254 && bomBuffer[2] == 0 && bomBuffer[3] == 0) {
            bomCharset = "UTF-32LE";
            remaining = bytesRead - 4;
        } else {
            // Without a mark, all bytes read are pushed back. An empty stream gives a remaining of
            // -1, so nothing is pushed back.
            bomCharset = charset;
            remaining = bytesRead;
        }
        // Push back the bytes read after the BOM
        if (remaining > 0) {
            // Starting at bytesRead - remaining skips exactly the mark's bytes.
            pushbackInputStream.unread(bomBuffer, bytesRead - remaining, remaining);
        } else if (remaining < -1) {
            pushbackInputStream.unread(bomBuffer, 0, 0);
        }
        // A null charset, reached only when no mark matched, selects the platform default.
        if (bomCharset == null) {
            this.reader = new InputStreamReader(pushbackInputStream);
        } else {
            this.reader = new InputStreamReader(pushbackInputStream, bomCharset);
        }
    }

    public void close() throws IOException {
        this.reader.close();
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        return this.reader.read(cbuf, off, len);
    }
}
