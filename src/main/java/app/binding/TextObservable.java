package app.binding;

import app.binding.view.TextViewObservable;
import f.a.a.b.i_2;
import f.a.a.b.n_2;

public abstract class TextObservable<T> extends i_2<T> {

    /**
     * Registers a text watcher on the view and emits the current text right away.
     */
    @Override public void o(n_2<? super T> observer) {
        TextViewObservable textObservable = (TextViewObservable) this;
        TextViewObservable.TextChangeListener listener = new TextViewObservable.TextChangeListener(textObservable.view, (n_2) observer);
        observer.a(listener);
        textObservable.view.addTextChangedListener(listener);
        // The current text is emitted after the watcher is attached, so no edit between the two is
        // lost.
        observer.f((T) textObservable.view.getText());
    }
}
