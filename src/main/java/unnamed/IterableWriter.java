/*
 * Parameter writer that hands each element of an Iterable, in iteration order, to the wrapped
 * element writer.
 */
package unnamed;

import java.io.IOException;

public final class IterableWriter extends ParameterWriter {
    public final ParameterWriter elementWriter;

    public IterableWriter(ParameterWriter elementWriter) {
        this.elementWriter = elementWriter;
    }

    @Override
    public final void write(RequestBuilder builder, Object value) throws IOException {
        Iterable iterable = (Iterable) value;
        // A null value writes nothing and returns quietly, and an empty iterable also writes
        // nothing.
        if (iterable == null)
            return;
        for (Object obj : iterable)
            this.elementWriter.write(builder, obj);
    }
}
