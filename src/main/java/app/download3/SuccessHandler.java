package app.download3;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Calls itemList.removeItem(position) only for a true result; a null result throws on unboxing.
 */
public class SuccessHandler implements Consumer {
	public final DownloadListFragment owner;
	public final int position;

	public SuccessHandler(DownloadListFragment owner, int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void accept(Object value) {
		final Boolean result = (Boolean) value;
		if (result) {
			owner.itemList.removeItem(position);
		}
	}
}
