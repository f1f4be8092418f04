/*
 * List that can be frozen, checked for mutability and copied with a new capacity.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface MutableProtoList extends List, RandomAccess {
    void makeImmutable();

    boolean isMutable();
    MutableProtoList copyWithCapacity(int capacity);
}
