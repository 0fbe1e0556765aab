/*
 * Takes a pair of task id and ItemIcon from a finished preview load and finds the task's current
 * row by linear search. It then stores the icon in the adapter's itemCache and asks for a
 * TITLE_ICON rebind of that row.
 */
package app.download3;

import androidx.core.util.Pair;

import io.reactivex.rxjava3.functions.Consumer;

public class ItemUpdateConsumer implements Consumer {
	public final DownloadAdapter owner;

	public ItemUpdateConsumer(DownloadAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void accept(Object result) {
		DownloadAdapter adapter = owner;
		Pair pair = (Pair) result;
		long id = (Long) pair.first;
		int count = adapter.getItemCount();
		int idx = -1;
		for (int i = 0; i < count; i++) {
			if (adapter.getItem(i).id == id) {
				idx = i;
				break;
			}
		}
		// If the task has left the list, the result is dropped and the cache keeps its
		// placeholder.
		if (idx >= 0) {
			adapter.itemCache.put((Long) pair.first, (ItemIcon) pair.second);
			adapter.notifyItemChanged(idx, DownloadAdapter.TITLE_ICON);
		}
	}
}
