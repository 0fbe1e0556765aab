/*
 * Creates view models from a map of class to provider. An exact key match wins. Otherwise it takes
 * the first entry, in map iteration order, whose class is a subclass of the requested one.
 */
package app.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Map;
import javax.inject.Provider;

public class ViewModelFactory
    implements ViewModelProvider.Factory
{

  public final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

  public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators)
  {
    this.creators = creators;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends ViewModel> T create(Class<T> modelClass)
  {
    ViewModel model = null;
    Provider<ViewModel> creator = creators.get(modelClass);
    if (creator == null) {
      // Fall back to the first registered subclass of the requested class
      for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
        if (modelClass.isAssignableFrom(entry.getKey())) {
          creator = entry.getValue();
          break;
        }
      }
    }

    // Neither lookup matched, so an unregistered class fails with IllegalArgumentException instead
    // of returning null.
    if (creator == null) {
      throw new IllegalArgumentException("unknown model class " + modelClass);
    }
    try {
      model = creator.get();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    return (T) model;
  }

  @Override
  public ViewModel create(Class cls, CreationExtras extras) {
    return create(cls);
  }
}
