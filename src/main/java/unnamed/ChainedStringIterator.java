/*
 * Walks two iterators in sequence and wraps each element as a zzas: integers from the first become
 * their decimal strings, and strings from the second are wrapped unchanged.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.internal.measurement.zzas;

import java.util.Iterator;

public final class ChainedStringIterator implements Iterator {
    public final Iterator first;
    public final Iterator second;

    public ChainedStringIterator(zzae container, Iterator it, Iterator it2) {
        this.first = it;
        this.second = it2;
    }

    @Override
    public final boolean hasNext() {
        if (this.first.hasNext()) {
            return true;
        }
        return this.second.hasNext();
    }

    @Override
    public final Object next() {
        Object objNext;
        Iterator it = this.first;
        if (it.hasNext()) {
            objNext = it.next();
            // Elements of the first iterator must be Integers, for example 7 becomes a zzas of
            // "7"; any other type fails the cast.
            return new zzas(((Integer) objNext).toString());
        }
        Iterator it2 = this.second;
        if (it2.hasNext()) {
            objNext = it2.next();
            return new zzas((String) objNext);
        }
        IteratorSupport.noSuchElement();
        return null;
    }
}
