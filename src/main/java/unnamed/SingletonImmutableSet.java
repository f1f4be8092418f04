/*
 * Immutable set holding exactly one non-null element; membership, hashing, copying, iteration and
 * text all derive from that single element.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public final class SingletonImmutableSet<E>
        extends com.google.common.collect.k<E> {
    public final transient E element;

    public SingletonImmutableSet(E object) {
        // Null is rejected here, so element is never null in the other methods.
        element = Objects.requireNonNull(object);
    }

    @Override
    public final boolean contains(Object obj) {
        // Uses the element's equals, so contains(null) is false under the usual equals contract.
        return element.equals(obj);
    }

    @Override
    public final com.google.common.collect.g<E> d() {
        return com.google.common.collect.g.u(element);
    }

    /**
     * Writes the element at offset i and returns the next free index: with i of 3, objArr[3] is
     * set and 4 is returned.
     */
    @Override
    public final int e(int i, Object[] objArr) {
        objArr[i] = element;
        return i + 1;
    }

    @Override
    public final int hashCode() {
        // Equals the element's hash, matching the rule that a set's hash is the sum of its
        // elements' hashes.
        return element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return n_3();
    }

    @Override
    public final boolean m() {
        return false;
    }

    @Override
    public final ElementIterator<E> n_3() {
        // A new single-use iterator is built per call, so separate iterations don't share
        // position.
        IteratorSupport.SingletonIterator singletonIterator =
                new IteratorSupport.SingletonIterator<>();
        singletonIterator.value = element;
        return singletonIterator;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        // An element whose text is a gives the string [a].
        return "[" + element.toString() + "]";
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
