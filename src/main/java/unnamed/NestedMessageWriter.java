/*
 * Wraps an output object and writes nested messages through it. The constructor stores itself in
 * the output's field a, so the two refer to each other, and writeNested hands the schema this
 * wrapper to write the body.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzacb;
import com.google.android.gms.internal.measurement.zzada;

import java.io.IOException;

public final class NestedMessageWriter {
    public final zzada writer;

    public NestedMessageWriter(zzada writer) {
        this.writer = writer;
        writer.a = this;
    }

    // Writes a length-delimited nested message: tag, size, then the message body.
    public final void writeNested(int fieldNumber, Object object, MessageSchema messageSchema) throws IOException {
        zzacb message = (zzacb) object;
        zzada output = this.writer;
        output.f(fieldNumber, 2);
        output.v(message.h(messageSchema));
        messageSchema.writeTo(message, this);
    }
}
