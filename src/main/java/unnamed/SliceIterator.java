/*
 * Read-only iterator over a slice of a backing array. position runs from 0 up to end minus start,
 * and each element is read at start plus position.
 */
package unnamed;

import java.util.Iterator;

public final class SliceIterator implements Iterator {
    
    public final ArraySlice source;
    public int position;
    
    @Override
    public final boolean hasNext() {
        // The slice length is recomputed from start() and end() on every call.
        return position < source.end() - source.start();
    }
    
    @Override
    public final void remove() {
        // Removal is unsupported, so iterating never changes the slice.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final Object next() {
        int position = this.position;
        final ArraySlice source = this.source;
        // Example: with start 3 and end 5 it yields elements 3 and 4, and a third call reaches
        // Errors.noSuchElement.
        if (position < source.end() - source.start()) {
            final BackingArray backing = source.backing;
            final int index = source.start() + position;
            position++;
            final Object element = backing.elements[index];
            // position is stored only after the element is read, so a failed array read leaves the
            // iterator unchanged.
            this.position = position;
            return element;
        }
        Errors.noSuchElement();
        return null;
    }
    
    public SliceIterator(final ArraySlice source) {
        super();
        this.source = source;
        this.position = 0;
    }
}
