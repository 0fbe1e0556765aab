/*
 * OutputSink over a ContentResolver uri opened in rw mode. Two FileOutputStreams share one file
 * descriptor: the buffered stream writes, and the channel moves the shared file offset. seekTo
 * flushes before moving, so buffered bytes land at the old position, and sync flushes then syncs
 * the descriptor. preallocate checks free space, then reserves with posix_fallocate, and on any
 * failure falls back to ftruncate.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStatVfs;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ContentFileWriter implements OutputSink {
	public final AssetFileDescriptor descriptor;
	public final FileDescriptor fileDescriptor;
	public final BufferedOutputStream stream;
	/** Moves the descriptor's offset, where the stream's next bytes land. */
	public final FileChannel channel;
	
	/**
	 * A null descriptor from the resolver is turned into FileNotFoundException.
	 */
	public ContentFileWriter(ContentResolver cr, Uri uri) throws FileNotFoundException {
		descriptor =  cr.openAssetFileDescriptor(uri,"rw",null);
		if (descriptor==null) {
			throw new FileNotFoundException("Unable to create stream");
		}
		fileDescriptor = descriptor.getFileDescriptor();
		stream = new BufferedOutputStream(new FileOutputStream(this.fileDescriptor));
		channel = new FileOutputStream(this.fileDescriptor).getChannel();
	}

	@Override
	public long getLength() {
		return descriptor.getLength();
	}

	@Override
	public void preallocate(long length) throws ErrnoException {
		//1、变更文件大小使用预留空间 ，avail * block_size > len - offset
		try {
			long avail;
			try {
				StructStatVfs stat = Os.fstatvfs(fileDescriptor);
				// Free bytes are available blocks times block size: 1000 blocks of 4096 give
				// 4096000.
				avail = stat.f_bavail * stat.f_bsize;
			} catch (Exception e) {
				throw new IOException(e);
			}
			// Only the growth is needed: a 1 MB file grown to 5 MB needs 4 MB free.
			if (avail < length - Os.fstat(fileDescriptor).st_size) {
				throw new IOException("write failed: ENOSPC(No space left on device)");
			}
			Os.posix_fallocate(fileDescriptor, 0L, length);
		}catch (Exception e) {
			try {
				//2、 不能创建预留空间直接变更文件大小
				throw new IOException(e);
			} catch (Exception e2) {
				// Any failure above, the space check included, ends here: the size is set without
				// reserving space, and an ErrnoException from this call propagates.
				Os.ftruncate(fileDescriptor, length);
			}
		}
	}

	@Override
	public void sync() throws IOException {
		stream.flush();
		fileDescriptor.sync();
	}

	@Override
	public void close() throws IOException {
		// Closing the buffered stream first flushes pending bytes before the descriptor is closed.
		stream.close();
		descriptor.close();
	}

	@Override
	public void seekTo(long offset) throws IOException {
		stream.flush();
		try {
			channel.position(offset);
		}catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		stream.write(buffer, offset, count);
	}
	
}
