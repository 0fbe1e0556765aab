package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.util.AppUtils;

import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

// Loads the given uri in the background when it is not null.
public class UriConsumer2 implements ActivityResultCallback {

	public final GeneralSettingsPresenter host;
	
	public UriConsumer2(GeneralSettingsPresenter host) {
		super();
		this.host = host;
	}

	@Override
	public final void onActivityResult(Object result) {
		final GeneralSettingsPresenter holder = this.host;
		final Uri uri = (Uri) result;
		// A null result starts no task.
		if (uri == null)
			return;

		// Success goes to a ConfirmCallback for the same host. Errors only reach
		// ErrorLogConsumer.INSTANCE.
		final ReadUriTask task = new ReadUriTask(holder, uri);
		((SingleSubscribeProxy) Single.fromCallable(task)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.to(AppUtils.awaitResult(holder.getHostFragment().getViewLifecycleOwner())))
				.subscribe(new ConfirmCallback(holder), ErrorLogConsumer.INSTANCE);
	}

}
