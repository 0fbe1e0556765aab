/*
 * Base for providers built over a read-only view of a map from keys to providers.
 */
package di.provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.inject.Provider;

public abstract class MapProviderBase<K, V, V2> implements Provider<Map<K, V2>> {
    public final Map<K, Provider<V>> map;

    public MapProviderBase(Map<K, Provider<V>> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    public abstract static class MapBuilder<K, V, V2> {
        public final LinkedHashMap<K, Provider<V>> map;

        /**
         * Example: 6 entries give a capacity of 6 / 0.75 + 1 = 9; fewer than three entries give
         * size + 1.
         */
        public MapBuilder(int size) {
            // capacity that holds the expected number of entries without rehashing
            map = new LinkedHashMap<>(size < 3
                    ? size + 1
                    : size < 1073741824 ? (int) (size / 0.75F + 1.0F) : Integer.MAX_VALUE);
        }
    }
}
