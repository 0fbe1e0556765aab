/*
 * Carries a download failure as a numeric code with an optional description and cause.
 * getDescription prefers explicit text and otherwise maps the fixed worker codes to a message,
 * while httpError uses the HTTP status itself as the code and the status line as text.
 */
package app.download2;

public class DownloadError {
	public final int code;
	public final String description;
	public final Throwable throwable;
	public DownloadError(int code) {
		this.code = code;
		this.description = null;
		this.throwable = null;
	}
	/**
	 * The description becomes the throwable's toString, so getDescription returns the exception
	 * text: new DownloadError(12, e) reports e, not the Can Not Write File message.
	 */
	public DownloadError(int code,Throwable throwable) {
		String message=throwable==null?null:throwable.toString();
		this.code = code;
		this.description = message;
		this.throwable = throwable;
	}
	public DownloadError(int code,String description) {
		this.code = code;
		this.description = description;
		this.throwable = null;
	}
	public static DownloadError httpError(int code, String description) {
		return new DownloadError(code, "downloader.HttpException: "+code+" "+description);
	}

	public String getDescription() {
		if (description!=null) {
			return description;
		}
		// A code with no case and no description yields null, e.g. new DownloadError(404);
		// httpError always sets text, so it never reaches here.
		String string=null;
		switch (code){
			case 1:
				string="downloader.WorkerException: User Cancel";
				break;
			case 31:
				string="downloader.WorkerException: Chunk Verify Failed";
				break;
			case 20:
				string="downloader.WorkerException: Http Data Error";
				break;
			case 25:
				string="downloader.WorkerException: Too Many Redirects";
				break;
			case 21:
				string="downloader.WorkerException: Http Bad Request";
				break;
			case 24:
				string="downloader.WorkerException: Non Resumable";
				break;
			case 2:
				string="downloader.WorkerException: Unsupported Protocol";
				break;
			case 22:
				string="downloader.WorkerException: Certificate Error";
				break;
			case 30:
				string="downloader.WorkerException: Task Submit Failed";
				break;
			case 23:
				string="downloader.WorkerException: Network Timeout";
				break;
			case 32:
				string="downloader.WorkerException: No Network Connection";
				break;
			case 11:
				string="downloader.WorkerException: Can Not Create File";
				break;
			case 12:
				string="downloader.WorkerException: Can Not Write File";
				break;
			case 40:
				string="downloader.WorkerException: Decode Error";
				break;
		}
		return string;
	}
	@Override
	public String toString() {
		return "DownloadError{" +
				"code=" + code +
				", message='" + description + '\'' +
				", throwable=" + throwable +
				'}';
	}
}
