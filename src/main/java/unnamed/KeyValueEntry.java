/*
 * Immutable key-value pair: the getters return the values given at construction, and setValue
 * always throws UnsupportedOperationException, leaving key and value unchanged.
 */
package unnamed;

import java.io.Serializable;

public final class KeyValueEntry<K, V> extends BaseMapEntry<K, V> implements Serializable {
    public final K key;

    public final V value;

    public KeyValueEntry(K key, V value) {
        super(0);
        this.key = key;
        this.value = value;
    }

    @Override
    public final K getKey() {
        return key;
    }

    @Override
    public final V getValue() {
        return value;
    }

    @Override
    public final V setValue(V value) {
        throw new UnsupportedOperationException();
    }
}
