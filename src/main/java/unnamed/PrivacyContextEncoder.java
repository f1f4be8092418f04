/*
 * Encoder that writes a PrivacyContextInfo to a ValueWriter as two fields, privacyContext then
 * productIdOrigin, using field keys created once when the class loads.
 */
package unnamed;

import java.io.IOException;

public final class PrivacyContextEncoder implements TypedRequestCallback {
    public static final PrivacyContextEncoder INSTANCE = new PrivacyContextEncoder();

    public static final FieldKey privacyContextKey = FieldKey.of("privacyContext");

    public static final FieldKey productIdOriginKey = FieldKey.of("productIdOrigin");

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // Casts throw ClassCastException if value or output are of other types.
        PrivacyContextInfo context = (PrivacyContextInfo) value;
        ValueWriter writer = (ValueWriter) output;
        writer.writeValue(privacyContextKey, context.getPrivacyContext());
        writer.writeValue(productIdOriginKey, context.getProductIdOrigin());
    }
}
