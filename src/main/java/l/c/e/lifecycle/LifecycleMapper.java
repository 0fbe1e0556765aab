/*
 * AutoDispose mapping for ScopedViewModel events: binding while CREATED ends at CLEARED, and any
 * other event means the model is already cleared, so binding throws LifecycleEndedException.
 */
package l.c.e.lifecycle;

import core.base.arch.viewmodel.ScopedViewModel;
import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleEndedException;

public final class LifecycleMapper implements CorrespondingEventsFunction {
	
	public final static LifecycleMapper INSTANCE = new LifecycleMapper();
	
	@Override
	public final Object apply(final Object input) {
		final ScopedViewModel.ViewModelEvent event = (ScopedViewModel.ViewModelEvent)input;
		if(event != ScopedViewModel.ViewModelEvent.CREATED) {
			throw new LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.");
		}
		return ScopedViewModel.ViewModelEvent.CLEARED;
	}
	
}
