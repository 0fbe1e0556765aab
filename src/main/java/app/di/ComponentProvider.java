/*
 * Builds the FilterController on each get(). It resolves the context and the settings, then
 * derives the filter and subscription paths from the context. It wraps those paths, together with
 * an asset source and the enabled flag, in a FilterManager. Finally it schedules a background
 * engine reload.
 */
package app.di;

import android.content.Context;

import javax.inject.Provider;

import app.filter.FilterController;
import adblock.rule.manager.FilterManager;
import adblock.rule.manager.asset.AndroidSource;
import adblock.rule.manager.local.FileProvider2;
import adblock.rule.manager.subscription.SubscriptionFile;
import app.settings.store.SettingsAccessor;
import app.settings.store.SettingsAccessorImpl;
import app.util2.BrowserUtils;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ComponentProvider implements Provider {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsAccessorImpl> preferencesProvider;

  public ComponentProvider(AppModule module, Provider<Context> contextProvider,
      Provider<SettingsAccessorImpl> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Object get() {
    AppModule module = this.module;
    Context context = contextProvider.get();
    SettingsAccessor preferences = preferencesProvider.get();
    String filterPath = BrowserUtils.getFilterPath(context);
    String subscriptionPath = BrowserUtils.getSubscriptionPath(context);
    // The enabled flag is read from settings at build time and passed into FilterManager as a
    // plain boolean.
    boolean filterEnabled = preferences.isFilterEnabled();
    FilterController controller = new FilterController(new FilterManager(new AndroidSource(context),
        new FileProvider2(filterPath), new SubscriptionFile(subscriptionPath), filterEnabled));
    // The engine is reloaded off the calling thread
    BrowserUtils.runInBackground(new ComponentStarter(module, controller));
    // The controller is returned immediately, so a caller can receive it before the scheduled
    // reload has run.
    return controller;
  }
}
