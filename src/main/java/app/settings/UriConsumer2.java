package app.settings;

import android.net.Uri;

// Loads the given uri in the background when it is not null.
public class UriConsumer2 implements c.a.j.b_2 {

	public final GeneralSettingsPresenter host;
	
	public UriConsumer2(GeneralSettingsPresenter host) {
		super();
		this.host = host;
	}

	@Override
	public final void a(Object result) {
		final GeneralSettingsPresenter holder = this.host;
		final Uri uri = (Uri) result;
		// A null result starts no task.
		if (uri == null)
			return;

		// Success goes to a ConfirmCallback for the same host. Errors only reach
		// ErrorLogConsumer.instance.
		final ReadUriTask task = new ReadUriTask(holder, uri);
		((d.t) new f.a.a.f.d.d.a<>(task)
				.h(f.a.a.j.a.b)
				.e(f.a.a.a.c.b_2.a())
				.i(f.a.a.i.a.H0(holder.getHostFragment().b0())))
				.d(new ConfirmCallback(holder), ErrorLogConsumer.instance);
	}

}
