package app.download3;

/**
 * Calls adapter.b(position) only for a true result; a null result throws on unboxing.
 */
public class SuccessHandler implements f.a.a.e.c_2 {
	public final DownloadListFragment owner;
	public final int position;

	public SuccessHandler(DownloadListFragment owner, int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void a(Object result2) {
		final Boolean result = (Boolean) result2;
		if (result) {
			owner.adapter.b(position);
		}
	}
}
