package app.download3;

/**
 * Takes a pair of task id and icon; caches the icon and rebinds that row with TITLE_ICON only if
 * the task is still listed.
 */
public class ItemUpdateConsumer implements f.a.a.e.c_2 {
	public final DownloadAdapter owner;

	public ItemUpdateConsumer(DownloadAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void a(Object result) {
		DownloadAdapter adapter = owner;
		c.e.i.c_2 pair = (c.e.i.c_2) result;
		long id = (Long) pair.a_4;
		int count = adapter.f();
		int idx = -1;
		// Searches by id because the row's position may have moved while the preview loaded.
		for (int i = 0; i < count; i++) {
			if (adapter.getItem(i).id == id) {
				idx = i;
				break;
			}
		}
		if (idx >= 0) {
			adapter.itemCache.put((Long) pair.a_4, (ItemIcon) pair.b);
			adapter.k(idx, DownloadAdapter.TITLE_ICON);
		}
	}
}
