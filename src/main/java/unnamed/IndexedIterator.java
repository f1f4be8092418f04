/*
 * Iterates a ByteString2 by index from 0 up to the size read once at construction, and does not
 * support removal.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator {
  public int cursor;

  public final ByteString2 source;
  public final int size;

  public IndexedIterator(ByteString2 source) {
    this.source = source;
    cursor = 0;
    size = source.size();
  }

  @Override
  public final boolean hasNext() {
    return cursor < size;
  }

  @Override
  public final Object next() {
    if (cursor < size) {
      int i = cursor++;
      return source.elementAt(i);
    }
    // Past the end, this calls the shared error helper; null is returned only if that helper
    // returns normally.
    IterationErrors.noSuchElement();
    return null;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
