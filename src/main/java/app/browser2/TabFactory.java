package app.browser2;

import app.history.HistoryStore;
import app.tabs.ForwardingTabStore;
import app.filter.FilterController;
import app.settings.store.SettingsStore;

/**
 * Provider that builds a new BlockerSession on every get; nothing is cached.
 */
public final class TabFactory implements n.a.a {
	public TabFactory(
			n.a.a<BrowserView2> historyProvider,
			n.a.a<SettingsStore> settingsProvider,
			n.a.a<HistoryStore> presenterProvider,
			n.a.a<ForwardingTabStore> storeProvider,
			n.a.a<FilterController> schedulerProvider) {
		this.historyProvider = historyProvider;
		this.settingsProvider = settingsProvider;
		this.presenterProvider = presenterProvider;
		this.storeProvider = storeProvider;
		this.schedulerProvider = schedulerProvider;
	}
	@Override
	public Object get() {
		// Follow the provider types, not the field names: presenterProvider supplies the
		// HistoryStore and schedulerProvider the FilterController, in constructor order.
		return new BlockerSession(historyProvider.get(), settingsProvider.get(), presenterProvider.get(), storeProvider.get(), schedulerProvider.get());
	}

	public final n.a.a<BrowserView2> historyProvider;
	public final n.a.a<SettingsStore> settingsProvider;
	public final n.a.a<HistoryStore> presenterProvider;
	public final n.a.a<ForwardingTabStore> storeProvider;
	public final n.a.a<FilterController> schedulerProvider;
}
