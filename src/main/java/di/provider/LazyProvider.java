package di.provider;

import javax.inject.Provider;

/** Caches the value of the wrapped provider without locking; concurrent first calls may each compute it. */
public final class LazyProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> factory;
  public volatile Object value = UNINITIALIZED;

  public LazyProvider(Provider<T> factory) {
    this.factory = factory;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the factory
  @Override
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      Provider<T> fac = factory;
      // value is written before factory is cleared, so a null factory means value is already set.
      if(fac == null) return (T) value;
      value = result = fac.get();
      // No lock guards this, so concurrent first calls may each run fac.get().
      factory = null;
    }
    return (T) result;
  }
}
