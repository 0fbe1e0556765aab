/*
 * Turns a provider into a single shared value per wrapper. The UNINITIALIZED marker shows whether
 * the value exists yet. create wraps a provider unless it is already scoped, and get fills the
 * value on the first call.
 */
package di.provider;

import javax.inject.Provider;

/** Caches the first value of the wrapped provider; the value is computed under a lock. */
public final class ScopedProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> factory;
  public volatile Object value = UNINITIALIZED;

  public ScopedProvider(Provider<T> factory) {
    this.factory = factory;
  }

  public static <P extends Provider<T>, T> Provider<T> create(P delegate) {
    Provider<T> provider = delegate;
    // An already scoped provider is returned as is, so wrapping it twice adds no second cache.
    return provider instanceof ScopedProvider ? provider : new ScopedProvider<T>(provider);
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the factory
  @Override
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // The value is read again under the lock because another thread may have filled it between
        // the first check and taking the lock.
        result = value;
        if (result == UNINITIALIZED) {
          result = factory.get();
          // If factory.get() re-entered this provider and stored a value, that value must be the
          // same object, or checkNotRecursive throws.
          value = checkNotRecursive(value, result);
          // Dropping the factory lets it be collected once the value is held.
          factory = null;
        }
      }
    }
    return (T) result;
  }

    public static Object checkNotRecursive(Object current, Object candidate) {
      if (current != UNINITIALIZED && current != candidate) {
        throw new IllegalStateException(
            "Scoped provider was invoked recursively returning "
                + "different results: "
                + current
                + " & "
                + candidate
                + ". This is likely due to a "
                + "circular dependency.");
      }
      return candidate;
    }
}
