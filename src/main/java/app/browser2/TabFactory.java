/*
 * Dependency-injection provider that builds a new BlockerSession on every get call, pulling one
 * instance from each of five injected providers. The providers are read in constructor order,
 * which has to match BlockerSession's parameter order: browser view, settings, history store, tab
 * store, filter controller.
 */
package app.browser2;

import javax.inject.Provider;

import app.history.HistoryStore;
import app.tabs.ForwardingTabStore;
import app.filter.FilterController;
import app.settings.store.SettingsAccessor;

public final class TabFactory implements Provider {
	public TabFactory(
			Provider<BrowserView2> historyProvider,
			Provider<SettingsAccessor> settingsProvider,
			Provider<HistoryStore> presenterProvider,
			Provider<ForwardingTabStore> storeProvider,
			Provider<FilterController> schedulerProvider) {
		this.historyProvider = historyProvider;
		this.settingsProvider = settingsProvider;
		this.presenterProvider = presenterProvider;
		this.storeProvider = storeProvider;
		this.schedulerProvider = schedulerProvider;
	}
	@Override
	public Object get() {
		return new BlockerSession(historyProvider.get(), settingsProvider.get(), presenterProvider.get(), storeProvider.get(), schedulerProvider.get());
	}

	public final Provider<BrowserView2> historyProvider;
	public final Provider<SettingsAccessor> settingsProvider;
	public final Provider<HistoryStore> presenterProvider;
	public final Provider<ForwardingTabStore> storeProvider;
	public final Provider<FilterController> schedulerProvider;
}
