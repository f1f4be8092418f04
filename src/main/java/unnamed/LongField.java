/*
 * Flag backed by a long: parse reads decimal text with Long.parseLong, and the cached value is
 * kept in a volatile field so reads see the latest write from any thread.
 */
package unnamed;

import java.io.IOException;

public final class LongField extends CachedFlag {
    public final long defaultValue;
    public volatile long cachedValue;

    public LongField(String name, FlagStore type, long defaultValue) {
        super(name, type);
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object getDefault() {
        return defaultValue;
    }

    @Override
    public final Object parse(String valueString) throws IOException {
        return Long.parseLong(valueString);
    }


    @Override
    public final Object cast(Object value) throws IOException {
        return (Long) value;
    }

    @Override
    public final Object getCached() {
        return cachedValue;
    }

    @Override
    public final void setCached(Object object) {
        // Unboxes the argument; a non-Long throws ClassCastException and null throws
        // NullPointerException.
        cachedValue = (Long) object;
    }
}
