/*
 * Supplies the file named RESTORED_TABS in the app's internal files directory, resolving the
 * context on each get(); AppComponent hands it to FileTabStoreProvider.
 */
package app.di;

import android.content.Context;

import java.io.File;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RestoredTabsFileProvider implements Provider {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public RestoredTabsFileProvider(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    Context context = contextProvider.get();
    // getFilesDir() is app-private internal storage, so reading or writing this file needs no
    // storage permission.
    return new File(context.getFilesDir(), "RESTORED_TABS");
  }
}
