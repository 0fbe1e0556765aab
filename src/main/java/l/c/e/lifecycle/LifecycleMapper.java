package l.c.e.lifecycle;

import core.base.arch.viewmodel.ScopedViewModel;
import d.w.d_2;
import d.w.e_2;

/**
 * Maps a ViewModel event to the event that ends a binding: CREATED maps to CLEARED.
 */
public final class LifecycleMapper implements d_2 {
	
	public final static LifecycleMapper INSTANCE = new LifecycleMapper();
	
	@Override
	public final Object apply(final Object input) {
		final ScopedViewModel.ViewModelEvent event = (ScopedViewModel.ViewModelEvent)input;
		// Any event other than CREATED throws e_2, so no binding starts once the model is cleared.
		if(event != ScopedViewModel.ViewModelEvent.CREATED) {
			throw new e_2("Cannot bind to ViewModel lifecycle after onCleared.");
		}
		return ScopedViewModel.ViewModelEvent.CLEARED;
	}
	
}
