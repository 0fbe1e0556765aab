/*
 * Wraps a TextView as an RxJava stream of its text, using the inherited subscribeActual. Each
 * subscription gets its own TextChangeListener, which forwards changes and unregisters itself from
 * the view when disposed.
 */
package app.binding.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.binding.TextObservable;
import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observer;

public final class TextViewObservable extends TextObservable<CharSequence> {

    public final TextView view;

    public TextViewObservable(TextView view) {
        this.view = view;
    }

    /**
     * Serves as both the view's TextWatcher and the subscription's Disposable;
     * MainThreadDisposable runs onDispose on the main thread.
     */
    public static final class TextChangeListener extends MainThreadDisposable implements TextWatcher {
        public final TextView view;
        public final Observer<? super CharSequence> observer;

        public TextChangeListener(TextView view, Observer<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // isDisposed() reports whether this listener has been disposed
            if (!isDisposed()) {
                // Passes the whole current text, not only the changed range.
                observer.onNext(s);
            }
        }

        @Override public void afterTextChanged(Editable s) {
        }

        @Override protected void onDispose() {
            view.removeTextChangedListener(this);
        }
    }
}
