/*
 * Provider that hands out the map of per-key providers itself, without calling any of them; the
 * Builder only presizes that map.
 */
package di.provider;

import java.util.Map;
import javax.inject.Provider;

public final class MapProviderFactory<K, V> extends MapProviderBase<K, V, Provider<V>> {

  public MapProviderFactory(Map<K, Provider<V>> map) {
    super(map);
  }

  @Override
  public Map<K, Provider<V>> get() {
    return map;
  }

  public static final class Builder<K, V> extends MapBuilder<K, V, Provider<V>> {

    public Builder(int size) {
      super(size);
    }

  }
}
