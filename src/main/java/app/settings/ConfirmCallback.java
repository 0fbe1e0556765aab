/*
 * Reacts to a Boolean from an RxJava stream for the GeneralSettingsPresenter: true starts
 * CacheFlushRunnable.instance on a background thread, and the R.string.hk toast is shown for both
 * true and false.
 */
package app.settings;

import android.content.Context;

import java.util.Objects;

import app.util.AppUtils;
import app.util2.BrowserUtils;
import pridelin.blink.R;

import io.reactivex.rxjava3.functions.Consumer;

public class ConfirmCallback implements Consumer {
    public final GeneralSettingsPresenter owner;

    public ConfirmCallback(GeneralSettingsPresenter generalSettingsPresenter) {
        owner = generalSettingsPresenter;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        GeneralSettingsPresenter generalSettingsPresenter = owner;
        // A null value would fail when it is unboxed by the if below, so the stream must emit a
        // real Boolean.
        Boolean confirmed = (Boolean) obj;
        Objects.requireNonNull(generalSettingsPresenter);
        if (confirmed) {
            BrowserUtils.runInBackground(CacheFlushRunnable.instance);
        }
        Context context = generalSettingsPresenter.getContext();
        AppUtils.showToast(context, R.string.hk);
    }
}
