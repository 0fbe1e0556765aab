package app.settings.store;

/**
 * The settings under the name OfflinePresenterFactory and TabFactory ask for; SettingsAccessorImpl
 * implements it.
 */
public interface SettingsStore extends SettingsAccessor {
}
