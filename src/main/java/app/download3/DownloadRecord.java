/*
 * A DownloadTask subtype with no members of its own; readRecord builds these from system download
 * rows.
 */
package app.download3;

import download.store.model.DownloadTask;

public class DownloadRecord extends DownloadTask {
	
}
