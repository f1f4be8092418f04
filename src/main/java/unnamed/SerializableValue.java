/*
 * Serializable base for a T value with a fallback, an enabled flag and a resolve step that takes a
 * ValueTransformer.
 */
package unnamed;

import java.io.Serializable;

public abstract class SerializableValue<T> implements Serializable {
    public abstract Object resolve(ValueTransformer transformer);

    public abstract T getFallback();

    public abstract boolean isEnabled();

    public abstract T getValue();
}
