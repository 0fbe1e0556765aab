package app.di;

import c.j.c0;
import c.j.d0;
import c.j.e0;

import java.util.Map;

/**
 * Creates view models from a map of providers keyed by class.
 */
public class ViewModelFactory
    implements d0.b_2
{

  public final Map<Class<? extends c0>, n.a.a<c0>> creators;

  public ViewModelFactory(Map<Class<? extends c0>, n.a.a<c0>> creators)
  {
    this.creators = creators;
  }

  /**
   * Tries the exact key first, then the subtype fallback. Unknown classes throw
   * IllegalArgumentException, and provider failures are rethrown wrapped in RuntimeException.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends c0> T a(Class<T> modelClass)
  {
    c0 model = null;
    n.a.a<c0> creator = creators.get(modelClass);
    if (creator == null) {
      // Fall back to the first registered subclass of the requested class
      for (Map.Entry<Class<? extends c0>, n.a.a<c0>> entry : creators.entrySet()) {
        if (modelClass.isAssignableFrom(entry.getKey())) {
          creator = entry.getValue();
          break;
        }
      }
    }

    if (creator == null) {
      throw new IllegalArgumentException("unknown model class " + modelClass);
    }
    try {
      model = creator.get();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    // The unchecked cast relies on each key being paired with a provider of that class.
    return (T) model;
  }

  @Override
  public c0 b(Class cls, c.j.h0.a extras) {
    return e0.b(this, cls, extras);
  }
}
