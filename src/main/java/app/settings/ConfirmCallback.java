package app.settings;

import android.content.Context;

import java.util.Objects;

import app.util2.BrowserUtils;
import pridelin.blink.R;

public class ConfirmCallback implements f.a.a.e.c_2 {
    public final GeneralSettingsPresenter owner;

    public ConfirmCallback(GeneralSettingsPresenter generalSettingsPresenter) {
        owner = generalSettingsPresenter;
    }

    @Override // f.a.a.e.c_2
    public final void a(Object obj) {
        GeneralSettingsPresenter generalSettingsPresenter = owner;
        // obj must be a non-null Boolean; unboxing null would throw.
        Boolean bool = (Boolean) obj;
        Objects.requireNonNull(generalSettingsPresenter);
        // The flush runs only when confirmed.
        if (bool) {
            BrowserUtils.runInBackground(CacheFlushRunnable.instance);
        }
        // The message below is shown in both cases.
        Context context = generalSettingsPresenter.getContext();
        e.a.d.a.a.A(context, R.string.hk, context, null, null);
    }
}
