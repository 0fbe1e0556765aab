/*
 * RxJava consumer that ignores the emitted value and asks the edit fragment to return its result;
 * saveSettings uses it as the success handler.
 */
package app.settings;

import io.reactivex.rxjava3.functions.Consumer;

public class ResultConsumer implements Consumer {
    public final SettingsEditFragment fragment;

    public ResultConsumer(SettingsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        final SettingsEditFragment fragment = this.fragment;
        fragment.returnResult();
    }
}
