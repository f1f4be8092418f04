/*
 * Lets a value encoder write exactly one value for the field held in fieldDescriptor. It hands
 * that value to the ProtoFieldWriter together with the current omitDefault setting.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

// Per-value encoder context.
public final class ValueEncoderContext implements ValueWriter {
    public final ProtoFieldWriter objectContext;
    /**
     * Set from outside before encoding. It is read when a value is written, not when the object is
     * built.
     */
    public FieldSpec fieldDescriptor;
    /**
     * Guards against a second write. Nothing in this class clears it, so a second value through
     * this instance is refused.
     */
    public boolean valueEncoded;
    public boolean omitDefault;

    public ValueEncoderContext(final ProtoFieldWriter objectContext) {
        this.valueEncoded = false;
        this.omitDefault = false;
        this.objectContext = objectContext;
    }

    @NonNull
    @Override
    public final ValueWriter encodeString(@Nullable final String value) throws IOException {
        // A second encode of either kind throws an EncodingException before the writer is touched.
        if (this.valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        final FieldSpec fieldDescriptor2 = this.fieldDescriptor;
        final boolean omitDefault2 = this.omitDefault;
        this.objectContext.writeString(fieldDescriptor2, value, omitDefault2);
        return this;
    }

    @NonNull
    @Override
    public final ValueWriter encodeBoolean(final boolean value) throws IOException {
        if (this.valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        final FieldSpec fieldDescriptor2 = this.fieldDescriptor;
        final boolean omitDefault2 = this.omitDefault;
        // Booleans are written as ints, 1 for true and 0 for false, through writeInt with the same
        // field and omitDefault flag.
        this.objectContext.writeInt(fieldDescriptor2, value ? 1 : 0, omitDefault2);
        return this;
    }
}
