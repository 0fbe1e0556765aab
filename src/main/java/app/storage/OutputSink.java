/*
 * Byte destination for downloads: position with seekTo, write at that position, flush to storage
 * with sync, release with close.
 */
package app.storage;

import android.system.ErrnoException;

import java.io.IOException;

public interface OutputSink {

	long getLength();

	void preallocate(long length) throws ErrnoException;

	void sync() throws IOException;

	void close() throws IOException;

	void seekTo(long offset) throws IOException;

	void write(byte []buffer,int offset,int count) throws IOException;
}
