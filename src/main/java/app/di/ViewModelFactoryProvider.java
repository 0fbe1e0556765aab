/*
 * Builds a new ViewModelFactory around the creator map that it fetches from the wrapped provider
 * on each get(); AppComponent wraps this class in ScopedProvider.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import java.util.Map;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelFactoryProvider implements Provider {
  public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public ViewModelFactoryProvider(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public Object get() {
    Map<Class<? extends ViewModel>, Provider<ViewModel>> creators = creatorsProvider.get();
    return new ViewModelFactory(creators);
  }
}
