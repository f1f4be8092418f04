/*
 * Entry-set view over an OrderedMap. Every change and size query goes straight to the map, and
 * iteration uses an EntryIterator over that same map.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapEntrySet extends AbstractSet {
   public final OrderedMap map;

   public MapEntrySet(final OrderedMap map) {
      super();
      this.map = map;
   }

   @Override
   public final boolean add(final Object object) {
      Map.Entry entry = (Map.Entry)object;
      // An entry whose key is already mapped to an equal value is rejected with false; otherwise
      // put runs and replaces any other value for that key. Keys must be Comparable or the cast
      // fails.
      if (!this.contains(entry)) {
         Comparable key = (Comparable)entry.getKey();
         Object value = entry.getValue();
         this.map.put(key, value);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void clear() {
      this.map.clear();
   }

   @Override
   public final boolean contains(final Object object) {
      Map.Entry entry = (Map.Entry)object;
      Object stored = this.map.get(entry.getKey());
      Object value = entry.getValue();
      boolean result;
      // Values match when they are identical or equal. A missing key also gives null from get, so
      // an entry with a null value counts as contained even when its key is absent.
      if (stored != value && (stored == null || !stored.equals(value))) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final Iterator iterator() {
      return new EntryIterator(this.map);
   }

   @Override
   public final boolean remove(final Object object) {
      Map.Entry entry = (Map.Entry)object;
      // Removes only when the value matches too, so an entry with the same key but a different
      // value leaves the map unchanged.
      if (this.contains(entry)) {
         this.map.remove(entry.getKey());
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final int size() {
      return this.map.size();
   }
}
