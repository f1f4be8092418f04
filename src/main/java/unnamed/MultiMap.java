/*
 * A multimap contract whose get returns the values stored under one key as a List.
 */
package unnamed;

import java.util.List;

public interface MultiMap<K, V> extends MultiMapBase<K, V> {
   List<V> get(K key);
}
