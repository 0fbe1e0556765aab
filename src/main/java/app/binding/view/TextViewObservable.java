package app.binding.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.binding.TextObservable;
import f.a.a.a.b_2;
import f.a.a.b.n_2;

/**
 * Emits the text of one TextView, starting with its current value.
 */
public final class TextViewObservable extends TextObservable<CharSequence> {

    public final TextView view;

    public TextViewObservable(TextView view) {
        this.view = view;
    }

    public static final class TextChangeListener extends b_2 implements TextWatcher {
        public final TextView view;
        public final n_2<? super CharSequence> observer;

        public TextChangeListener(TextView view, n_2<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // a() reports whether this listener has been disposed
            if (!a()) {
                // s is the whole current text, not just the changed range.
                observer.f(s);
            }
        }

        @Override public void afterTextChanged(Editable s) {
        }
    }
}
