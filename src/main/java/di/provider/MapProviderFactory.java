package di.provider;

import java.util.Map;

public final class MapProviderFactory<K, V> extends MapProviderBase<K, V, n.a.a<V>> {

  public MapProviderFactory(Map<K, n.a.a<V>> map) {
    super(map);
  }

  /**
   * Returns the read-only provider map itself; no provider's get() is called here.
   */
  @Override
  public Map<K, n.a.a<V>> get() {
    return map;
  }

  public static final class Builder<K, V> extends MapBuilder<K, V, n.a.a<V>> {

    public Builder(int size) {
      super(size);
    }

  }
}
