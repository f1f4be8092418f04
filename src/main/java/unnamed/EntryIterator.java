/*
 * Iterates a SortedEntryMap in two phases: first the entries array up to entryCount, then the
 * overflowEntries map through a lazily created entry-set iterator. position tracks the last array
 * slot returned, and canRemove lets remove follow only a next.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Iterator {
    public final SortedEntryMap owner;
    public int position;
    public boolean canRemove;

    public Iterator delegateIterator;

    public EntryIterator(SortedEntryMap owner) {
        super();
        this.owner = owner;
        // Starts before slot 0 so the first next() reads entries[0].
        this.position = -1;
    }

    public final Iterator getDelegateIterator() {
        var instance = this.delegateIterator;
        if (instance == null) {
            instance = this.owner.overflowEntries.entrySet().iterator();
            this.delegateIterator = instance;
        }
        return instance;
    }

    @Override
    public final boolean hasNext() {
        SortedEntryMap e = this.owner;

        if (this.position + 1 < e.entryCount) {
            return true;
        }
        // Checking isEmpty first avoids creating the delegate iterator for an empty overflow map.
        // Example: entryCount 2 and position 1 make 2 < 2 false, so the answer comes from the map.
        return !e.overflowEntries.isEmpty() && getDelegateIterator().hasNext();
    }

    @Override
    public final Object next() {
        canRemove = true;
        var i = position + 1;
        position = i;
        var e =  owner;

        if(i < e.entryCount){
            return (SortedEntry) e.entries[i];
        }

        var delegateIterator = getDelegateIterator();

        return (Map.Entry) delegateIterator.next();
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            this.canRemove = false;
            SortedEntryMap e = this.owner;
            e.ensureMutable();
            int i = this.position;
            if (i < e.entryCount) {
                // Steps back so the next call reads slot i again instead of passing it.
                this.position = i - 1;
                e.removeEntryAt(i);
                return;
            }
            var delegateIterator = getDelegateIterator();
            delegateIterator.remove();
            return;
        }
        ThrowUtils.throwIllegalState("remove() was called before next()");
    }
}
