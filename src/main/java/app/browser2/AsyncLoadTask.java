package app.browser2;

public class AsyncLoadTask implements Runnable {
	public final BrowserFragment browser;
	public final String url;
	public AsyncLoadTask(BrowserFragment browser, String url) {
		this.browser = browser;
		this.url = url;
	}

	@Override
	public final void run() {
		BrowserFragment browser = this.browser;
		String link = this.url;
		// Runs BookmarkLoader in a chain bound to the fragment's lifecycle owner; results go to
		// HandleResultConsumer and errors to ErrorConsumer.
		BookmarkLoader callable = new BookmarkLoader(browser, link);
		((d.p_2) new f.a.a.f.d.b.f_2<>(callable).f(f.a.a.j.a.b).b(f.a.a.a.c.b_2.a()).g(f.a.a.i.a.H0(browser.getLifecycleOwner())))
				.d(new HandleResultConsumer(browser), ErrorConsumer.INSTANCE);
	}
}
