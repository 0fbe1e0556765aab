/*
 * Provider that returns the instance given to its constructor on every call.
 */
package di.provider;

import javax.inject.Provider;

public final class InstanceProvider<T> implements Provider<T> {
  public final T instance;

  public InstanceProvider(T instance) {
    this.instance = instance;
  }

  @Override
  public T get() {
    return instance;
  }
}
