/*
 * Empty subclass of DownloadTask that adds no fields or behavior.
 */
package app.download3;

import download.store.model.DownloadTask;

public class DownloadTaskBase extends DownloadTask {
}
