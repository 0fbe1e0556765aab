/*
 * Supplies the application Context: each get() asks the wrapped Application provider and returns
 * its getApplicationContext().
 */
package app.di;

import android.app.Application;
import android.content.Context;

import java.util.Objects;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationContextProvider implements Provider {
  public final AppModule module;

  public final Provider<Application> applicationProvider;

  public ApplicationContextProvider(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    Application application = applicationProvider.get();
    Context applicationContext = application.getApplicationContext();
    // A null context fails here with a NullPointerException instead of being handed to the stores
    // and the database helper that depend on it.
    Objects.requireNonNull(applicationContext, "Cannot return null from a non-@Nullable @Provides method");
    return applicationContext;
  }
}
