/*
 * Outcome of a whole download task: a code and optional error; success() builds code 1, and
 * PreflightTask reports failures as code 2 with the error.
 */
package app.download2;

public class DownloadResult {
	public final int code;
	public final DownloadError error;

	public DownloadResult(int code) {
		this.code = code;
		this.error = null;
	}
	public DownloadResult(int code, DownloadError error) {
		this.code = code;
		this.error = error;
	}

	public static DownloadResult success() {
		return new DownloadResult(1);
	}

	@Override
	public String toString() {
		return "DownloadResult{" +
				"code=" + code +
				", error=" + error +
				'}';
	}
}
