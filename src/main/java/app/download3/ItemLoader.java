/*
 * Callable whose call returns owner.deleteTask(source, flag), so the deletion runs only when call
 * is invoked, on whichever thread invokes it.
 */
package app.download3;

import java.util.concurrent.Callable;

import download.store.model.DownloadTask;

public class ItemLoader implements Callable {
	public final DownloadListFragment owner;
	public final DownloadTask source;
	public final boolean flag;

	public ItemLoader(DownloadListFragment owner, DownloadTask source,
			final boolean flag) {
		super();
		this.owner = owner;
		this.source = source;
		this.flag = flag;
	}

	@Override
	public final Object call() {
		return owner.deleteTask(source, flag);
	}
}
