/*
 * On subscribe, emits a text view's current text and then every later change.
 */
package app.binding;

import app.binding.view.TextViewObservable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

public abstract class TextObservable<T> extends Observable<T> {

    /**
     * Registers a text watcher on the view and emits the current text right away.
     */
    @Override protected void subscribeActual(Observer<? super T> observer) {
        // Relies on this being a TextViewObservable. The listener goes to onSubscribe before it is
        // registered, so the observer can already dispose it.
        TextViewObservable textObservable = (TextViewObservable) this;
        TextViewObservable.TextChangeListener listener = new TextViewObservable.TextChangeListener(textObservable.view, (Observer) observer);
        observer.onSubscribe(listener);
        textObservable.view.addTextChangedListener(listener);
        observer.onNext((T) textObservable.view.getText());
    }
}
