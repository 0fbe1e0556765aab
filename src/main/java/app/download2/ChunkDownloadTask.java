/*
 * Downloads one chunk of a download task over HTTP into the task's output, resuming after bytes
 * already written. call either handles a preset connection or runs an HttpRequest whose
 * ChunkConnectionCallback adds headers and a Range, checks the status and passes the connection to
 * handleResponse. handleResponse settles the chunk length, opens the sink and runs readStream,
 * which copies bytes, advances chunkInfo.downloaded and calls reportProgress. Failures travel as
 * DownloadError values, not exceptions, and cancellation is checked before a response is handled
 * and before each read.
 */
package app.download2;

import android.os.SystemClock;

import app.storage.NetworkChecker;
import app.storage.OutputSink;
import app.storage.OutputSinkFactory;
import download.event.DownloadObserver;
import download.store.model.Chunk;
import download.store.model.DownloadTask;
import net.lorlerel.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.Map;

public class ChunkDownloadTask implements ChunkTask {
	public final DownloadTask taskInfo;
	public final Chunk chunkInfo;
	public final OutputSinkFactory sourceFactory;
	public final NetworkChecker networkChecker;
	public final DownloadObserver progressListener;
	/**
	 * Written by cancel on another thread and read by isCancelled in the read loop; volatile makes
	 * that write visible to the downloading thread.
	 */
	public volatile boolean  cancelled=false;
	/**
	 * When set before call, this response is handled instead of making a request, and the field is
	 * then cleared so a later call makes a fresh request.
	 */
	public HttpURLConnection connection = null;

	public ChunkDownloadTask(DownloadTask taskInfo, Chunk chunkInfo, OutputSinkFactory sourceFactory, NetworkChecker networkChecker, DownloadObserver progressListener) {
		this.taskInfo = taskInfo;
		this.chunkInfo = chunkInfo;
		this.sourceFactory = sourceFactory;
		this.networkChecker = networkChecker;
		this.progressListener=progressListener;
	}

	/**
	 * Speed is bytes per second over a window longer than 500 ms, blended 3:1 with the previous
	 * value: 100000 new bytes in 800 ms gives 125000, and a previous 100000 becomes (300000 +
	 * 125000) / 4 = 106250. The observer is told only when a sync happens.
	 */
	public final DownloadError reportProgress(OutputSink sink, boolean force) throws IOException {
		long now= SystemClock.elapsedRealtime();
		long bytesWritten = chunkInfo.downloaded;
		long timeDelta = now - lastSpeedTime;
		if (timeDelta > 500) {
			long speed = (bytesWritten - lastSpeedBytes) * 1000 / timeDelta;
			chunkInfo.speed = chunkInfo.speed != 0 ? (chunkInfo.speed * 3 + speed) / 4 : speed;
			lastSpeedTime=now;
			lastSpeedBytes=bytesWritten;
		}
		long lastSyncOffset= this.lastSyncOffset;
		long syncTimeDelta = now - lastSyncTime;
		// Syncs after more than 64 KiB and over a second since the last sync, e.g. 70000 bytes
		// after 1200 ms; a forced call syncs any smaller remainder but skips when nothing new was
		// written.
		if ((bytesWritten - lastSyncOffset > 64 * 1024 && syncTimeDelta > 1000)
				|| (force&&lastSyncOffset!=bytesWritten)) {
			sink.sync();
			this.lastSyncOffset=bytesWritten;
			lastSyncTime=now;
			progressListener.updateChunkProgress(
					taskInfo, chunkInfo, chunkInfo.downloaded, chunkInfo.length);
		}
		return null;
	}

	public long lastSpeedTime;
	public long lastSpeedBytes;
	public long lastSyncOffset=0;
	public long lastSyncTime=0;

	public final DownloadError readStream(final InputStream inputStream, final OutputSink sink) {
		final byte[] buffer = new byte[4096];
		try {
			// Writing resumes after bytes already stored: offset 1000000 with 4096 downloaded
			// starts at 1004096.
			sink.seekTo(chunkInfo.offset + chunkInfo.downloaded);
		} catch (IOException e) {
			e.getMessage();
			return new DownloadError(12);
		}

		while (!isCancelled()) {
			/* Bytes received from the server and not yet written to the file. */
			int count;
			try {
				count = inputStream.read(buffer, 0, buffer.length);
			} catch (IOException e) {
				e.getMessage();
				return new DownloadError(20,e);
			}
			if (count > 0) {
				try {
					sink.write(buffer, 0, count);
					chunkInfo.downloaded += count;
					reportProgress(sink,false);
				} catch (IOException e) {
					e.getMessage();
					return new DownloadError(12,e);
				}
				// Keeps reading until a known length is reached; with an unknown length only end
				// of stream, a read of -1, leaves the loop.
				if (chunkInfo.length <= 0 || chunkInfo.downloaded < chunkInfo.length) {
					continue;
				}
			}
			try {
				reportProgress(sink,true);
			} catch (IOException e) {
				e.getMessage();
				return new DownloadError(12,e);
			}
			//判断真实写入数汇总
			if(chunkInfo.length > 0&&chunkInfo.downloaded != chunkInfo.length){
				// A known length that the written total misses, such as a stream ending at 900 of
				// 1000 bytes, is reported as 31.
				return new DownloadError(31);
			}
			return null;
		}
		return new DownloadError(1);
	}
	
	@Override
	public void cancel() {
		cancelled=true;
	}
	
	public final boolean isCancelled() {
		return cancelled || Thread.currentThread().isInterrupted();
	}

	/**
	 * Without a known chunk length, a response that is neither Connection: close nor chunked must
	 * carry a positive Content-Length and the chunk must start at offset 0; that value becomes the
	 * chunk length. A missing header makes parseLong throw, also giving 24. With close or chunked
	 * framing the length stays unknown and readStream reads to end of stream.
	 */
	public final DownloadError handleResponse(HttpURLConnection request) {
		if (isCancelled()) {
			return new DownloadError(1);
		}
		boolean hasLength = chunkInfo.length  > 0;
		boolean closeConnection = "close".equalsIgnoreCase(request.getHeaderField("Connection"));
		boolean chunkedResponse = "chunked".equalsIgnoreCase(request.getHeaderField("Transfer-Encoding"));
		if (!hasLength && !closeConnection && !chunkedResponse) {
			try {
                long length = Long.parseLong(request.getHeaderField("Content-Length"));
				if (length > 0 && chunkInfo.offset == 0) {
					chunkInfo.length = length;
                } else {
                    return new DownloadError(24);
                }
            } catch (NumberFormatException e) {
                e.getMessage();
                return new DownloadError(24);
            }
		}

		final InputStream in;
		try {
            in = request.getInputStream();
        } catch (SocketTimeoutException e) {
            e.getMessage();
			return new DownloadError(23);
        } catch (IOException e) {
            e.getMessage();
			return new DownloadError(20,e);
        }
		DownloadError readStreamError;
		try {
			// The sink is opened per response and closed even if readStream throws; an open or
			// close failure, including the factory's IllegalArgumentException for a bad uri,
			// becomes 12, and a close failure replaces the readStream result.
			final OutputSink sink = sourceFactory.open(taskInfo.uriString);
			try {
				readStreamError = readStream(in, sink);
			} finally {
				if (sink != null) {
					sink.close();
				}
			}
		} catch (IOException|IllegalArgumentException e) {
			e.getMessage();
			readStreamError=new DownloadError(12,e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return readStreamError;
	}

	/**
	 * A chunk whose known length is fully downloaded returns code 1 without using the network.
	 * When taskInfo.isFlagSet() is false, downloaded is reset so the chunk restarts at its offset.
	 * A recorded error gives code 2, none gives code 1; no network gives 32, a bad URL 21, a
	 * security failure 22.
	 */
	@Override
	public ChunkResult call() {
		if(chunkInfo.length>0 && chunkInfo.downloaded == chunkInfo.length){//已下载/已完成
			return new ChunkResult(chunkInfo, 1);
		}
		if(!taskInfo.isFlagSet()){//准备/重新开始下载
			chunkInfo.downloaded=0;
		}
		DownloadError requestError=null;
		if (connection != null) {
			requestError=handleResponse(connection);
			connection = null;
		} else if(networkChecker.isNetworkAvailable()){
			try {
				final HttpRequest transfer=new HttpRequest(taskInfo.url);
				// The one-element array lets the callback hand back its error; it stays null
				// unless a callback stores one, and null counts as success.
				final DownloadError results[]=new DownloadError[1];
				// Resumable exactly when some bytes of this chunk are already stored.
				transfer.callback = new ChunkConnectionCallback(chunkInfo.downloaded>0,results);
				transfer.execute();
				requestError=results[0];
			} catch (MalformedURLException e) {
				requestError=new DownloadError(21,e);
			} catch (GeneralSecurityException e) {
				requestError=new DownloadError(22,e);
			}
		}else{
			requestError=new DownloadError(32);
		}
		if (requestError!=null) {
			return new ChunkResult(chunkInfo, 2, requestError);
		}else{
			return new ChunkResult(chunkInfo, 1);
		}
	}

	public class ChunkConnectionCallback implements HttpRequest.HttpCallback {
		public final boolean resumable;
		public final DownloadError[] results;
		public ChunkConnectionCallback(boolean resumable, DownloadError[]results) {
			this.resumable = resumable;
			this.results=results;
		}

		/**
		 * The ETag from the task's headers is held back rather than sent; Referer replaces any
		 * existing value while other headers are added. Identity encoding keeps received bytes
		 * equal to file bytes, so Range offsets and counts match.
		 */
		@Override
		public void prepareRequest(HttpURLConnection request) {
			String etag = null;
			if(taskInfo.headers!=null&&taskInfo.headers.size()>0){
				for(Map.Entry<String, String> item: taskInfo.headers.entrySet()){
					if("ETag".equalsIgnoreCase(item.getKey())){
						etag=item.getValue();
					}else if("Referer".equalsIgnoreCase(item.getKey())&&item.getValue()!=null){
						request.setRequestProperty("Referer", item.getValue());
					}else{
						request.addRequestProperty(item.getKey(),item.getValue());
					}
				}
			}
			request.setRequestProperty("Accept-Encoding", "identity");
			request.setRequestProperty("Connection", "close");

			// To resume a download (i.e. resumable ==
			// true), ETag
			// must
			// be the same as before.  This way, the file is
			// continued
			// only
			// if it is not changed in the server.
			if (resumable && etag != null) {
				request.addRequestProperty("If-Match", etag);
			}
			// Inclusive range from the next unwritten byte to the chunk's last byte: offset 1000,
			// length 500, downloaded 100 gives bytes=1100-1499. With no known length no Range is
			// sent and the whole body is requested.
			if (chunkInfo.length > 0) {//当前片段下载/续传
				request.addRequestProperty("Range", "bytes="+
						(chunkInfo.offset + chunkInfo.downloaded)+
						"-" +
						(chunkInfo.offset + chunkInfo.length - 1));
			}
		}

		@Override
		public void onResponse(HttpURLConnection request,int code, String message) {
			// A 200 carries the whole body, which cannot continue partial data, so a resume or a
			// chunk at a nonzero offset fails with 24 and a fresh download from offset 0 accepts it.
			if (code == HttpURLConnection.HTTP_OK) {
				if (resumable || chunkInfo.offset > 0) {
					results[0]=new DownloadError(24);
				}else {
					results[0]=handleResponse(request);
				}
				return;
			}
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				results[0]=handleResponse(request);
				return;
			}
			// Any other status becomes an error whose code is the HTTP status itself, e.g. 404.
			results[0]=DownloadError.httpError(code, message);
		}

		@Override
		public void onRedirect(String targetUrl, boolean withHeaders) {

		}

		@Override
		public void onFailure(Exception e) {
			e.getMessage();
			// An InterruptedIOException other than a timeout is reported as user cancel, code 1;
			// other failures as data error, code 20.
			if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) {
				results[0]=new DownloadError(1,e);
			}else {
				results[0]=new DownloadError(20,e);
			}
		}

		@Override
		public void onRedirectLimit() {
			results[0]=new DownloadError(25);
		}
	}
}
