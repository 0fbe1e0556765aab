/*
 * Turns a ViewModel into an AutoDispose scope: events holds the latest lifecycle event, starting
 * at CREATED, and onCleared pushes CLEARED into it. AutoDispose reads the stream through
 * lifecycle(), the current event through peekLifecycle(), and the end event for each start through
 * LifecycleMapper.
 */
package core.base.arch.viewmodel;

import androidx.lifecycle.ViewModel;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleScopeProvider;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import l.c.e.lifecycle.LifecycleMapper;

/**
 * A ViewModel that is an AutoDispose scope: what is bound to it with AutoDispose.autoDisposable
 * ends when the model is cleared.
 */
public class ScopedViewModel extends ViewModel implements LifecycleScopeProvider<ScopedViewModel.ViewModelEvent> {
    public enum ViewModelEvent { CREATED, CLEARED }

    public final BehaviorSubject<ViewModelEvent> events = BehaviorSubject.createDefault(ViewModelEvent.CREATED);

    @Override
    public Observable<ViewModelEvent> lifecycle() {
        // hide() gives subscribers a plain Observable, so they cannot cast it back to the subject
        // and emit events of their own.
        return events.hide();
    }

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return LifecycleMapper.INSTANCE;
    }

    @Override
    public ViewModelEvent peekLifecycle() {
        return events.getValue();
    }

    @Override
    protected void onCleared() {
        events.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }
}
