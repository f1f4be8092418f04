/*
 * Iterable that also exposes a comparator over its elements.
 */
package unnamed;

import java.util.Comparator;

public interface SortedIterable<K> extends Iterable<K> {
  Comparator<? super K> comparator();
}
