/*
 * Abstract entry collection whose every operation casts this to e.a and delegates to the object in
 * that subclass's field a, so only e.a can extend it safely. Map.Entry arguments are split into
 * key and value for lookup and removal, and any other object is reported as absent.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Map;

/** Entry collection view that delegates to its backing map. */
public abstract class EntrySetView<K, V> extends AbstractCollection<Map.Entry<K, V>> {

  @Override
  public final void clear() {
    ((com.google.common.collect.e.a) this).a.h();
  }

  @Override
  public final boolean contains(Object o) {
    // An object that is not a Map.Entry returns false without touching the backing object.
    if (o instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) o;
      com.google.common.collect.e.a view = (com.google.common.collect.e.a) this;
      return view.a.a(entry.getKey(), entry.getValue());
    }
    return false;
  }

  @Override
  public final boolean remove(Object o) {
    if (o instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) o;
      com.google.common.collect.e.a view = (com.google.common.collect.e.a) this;
      return view.a.remove(entry.getKey(), entry.getValue());
    }
    return false;
  }

  @Override
  public final int size() {
    // The size is read straight from field f of the backing object, not counted.
    return ((com.google.common.collect.e.a) this).a.f;
  }
}
