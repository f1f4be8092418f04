/*
 * One-element iterator. The first next call sets consumed and returns the value, after which
 * hasNext is false.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzcs;

// Iterator that yields one value, then is empty.
public final class SingleValueIterator extends zzcs {
    public final Object value;
    public boolean consumed;

    public SingleValueIterator(final Object value) {
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override
    public final Object next() {
        if (this.consumed) {
            // A further next call goes to Failures.noSuchElement. If that call returns, next
            // returns null.
            Failures.noSuchElement();
            return null;
        }
        this.consumed = true;
        return this.value;
    }
}
