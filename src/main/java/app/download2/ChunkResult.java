/*
 * Outcome of one chunk download: the chunk, a numeric code (ChunkDownloadTask uses 1 with no error
 * and 2 with one) and the optional DownloadError, all in final fields.
 */
package app.download2;

import download.store.model.Chunk;

public class ChunkResult {
	public final Chunk chunkInfo;
	public final int code;
	public final DownloadError error;

	public ChunkResult(Chunk chunkInfo, int code) {
		this.chunkInfo = chunkInfo;
		this.code  = code;
		this.error = null;
	}

	public ChunkResult(Chunk chunkInfo, int code, DownloadError error) {
		this.chunkInfo = chunkInfo;
		this.code  = code;
		this.error = error;
	}

	@Override
	public String toString() {
		return "DownloadChunkResult{" +
				"code=" + code +
				", error=" + error +
				'}';
	}

}
