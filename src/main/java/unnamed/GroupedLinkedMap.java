/*
 * Groups values by key in a circular doubly linked list of entries anchored at a sentinel head,
 * with a HashMap from key to entry for direct lookup. get moves the key's entry to the front and
 * pops its newest value. put appends the value to its key's entry and places new keys at the back.
 * removeLast pops from the back-most entry that still holds values. Keys are Releasable: when a
 * call finds an existing entry, the passed key is released and the stored one kept, and removeLast
 * releases the keys of the empty entries it discards.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class GroupedLinkedMap<K extends Releasable, V> {
  public final LinkedEntry<K, V> head;
  public final HashMap keyToList;

  public GroupedLinkedMap() {
    head = new LinkedEntry();
    keyToList = new HashMap();
  }

  @Nullable
  public final V get(K key) {
    HashMap keyToList = this.keyToList;
    LinkedEntry entry = (LinkedEntry) keyToList.get(key);

    if (entry == null) {
      entry = new LinkedEntry(key);
      keyToList.put(key, entry);
    } else {
      key.release();
    }

    // A freshly created entry points to itself, so this unlink changes nothing for it; an existing
    // entry is detached from its current place.
    LinkedEntry oldPrev = entry.prev;
    oldPrev.next = entry.next;
    entry.next.prev = oldPrev;

    // Relinking right after head makes this the front entry, so removeLast, which starts from the
    // back, reaches it last.
    entry.prev = head;
    entry.next = head.next;
    entry.next.prev = entry;
    entry.prev.next = entry;

    ArrayList values = entry.values;
    // A missing key returns null but still leaves an empty entry in the list, which removeLast
    // prunes later.
    if ((values != null ? values.size() : 0) > 0) {
      ArrayList valuesList = entry.values;
      return (V) valuesList.remove(valuesList.size() - 1);
    }

    return null;
  }

  public final void put(K key, V value) {
    HashMap keyToList = this.keyToList;
    LinkedEntry entry = (LinkedEntry) keyToList.get(key);

    if (entry == null) {
      // New keys are linked just before head, which is the back of the list, where removeLast
      // looks first.
      entry = new LinkedEntry(key);
      entry.prev = entry;
      entry.prev = head.prev;
      entry.next = head;
      head.prev = entry;
      entry.prev.next = entry;
      keyToList.put(key, entry);
    } else {
      key.release();
    }

    ArrayList values = entry.values;
    if (values == null) {
      values = new ArrayList();
      entry.values = values;
    }

    values.add(value);
  }

  @Nullable
  public final V removeLast() {
    LinkedEntry currentEntry = this.head;
    LinkedEntry prevEntry = currentEntry.prev;

    // Example: the back entry A is empty and the entry before it, B, holds [x, y]. The first pass
    // unlinks A and releases its key, and the second pass returns y, leaving B with [x].
    while (true) {
      V value;

      if (prevEntry.equals(currentEntry)) {
        return null;
      }

      ArrayList values = prevEntry.values;
      int valuesSize = values != null ? values.size() : 0;

      if (valuesSize > 0) {
        ArrayList valuesList = prevEntry.values;
        value = (V) valuesList.remove(valuesList.size() - 1);
      } else {
        value = null;
      }

      if (value != null) {
        return (V) value;
      }

      // Unlinking leaves prevEntry's own prev pointer intact, and the loop follows that pointer
      // below.
      LinkedEntry prev = prevEntry.prev;
      prev.next = prevEntry.next;
      prevEntry.next.prev = prev;

      K key = (K) prevEntry.key;
      HashMap keyToList = this.keyToList;
      keyToList.remove(key);
      key.release();

      prevEntry = prevEntry.prev;
    }
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("GroupedLinkedMap( ");
    LinkedEntry currentEntry = this.head;
    LinkedEntry nextEntry = currentEntry.next;
    boolean hasEntries = false;

    while (!nextEntry.equals(currentEntry)) {
      hasEntries = true;

      builder.append('{');
      builder.append(nextEntry.key);
      builder.append(':');

      ArrayList values = nextEntry.values;
      builder.append(values != null ? values.size() : 0);
      builder.append("}, ");

      nextEntry = nextEntry.next;
    }

    // This drops the trailing ", " after the last entry. An empty map prints "GroupedLinkedMap(
    // )", and one key A holding two values prints "GroupedLinkedMap( {A:2} )".
    if (hasEntries) {
      int lastTwoStart = builder.length() - 2;
      builder.delete(lastTwoStart, builder.length());
    }

    String result = builder.append(" )").toString();
    return result;
  }

  public static final class LinkedEntry<K, V> {
    public final K key;
    public LinkedEntry<K, V> next;
    public LinkedEntry<K, V> prev;
    public ArrayList values;

    public LinkedEntry() {
      this(null);
    }

    public LinkedEntry(Releasable key) {
      next = this;
      prev = this;
      this.key = (K) key;
    }
  }
}
