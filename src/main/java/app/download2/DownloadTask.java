/*
 * Callable for a whole download yielding a DownloadResult, with cancellation.
 */
package app.download2;

import java.util.concurrent.Callable;

public interface DownloadTask extends Callable<DownloadResult> {

	void cancel() ;
}
