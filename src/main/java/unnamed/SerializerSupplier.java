/*
 * Supplies one of three values on demand, with kind choosing the source and target cast to match
 * it.
 */
package unnamed;

import com.inmobi.media.Oa;
import com.inmobi.media.Rk;

import kotlin.jvm.functions.Function0;

public final class SerializerSupplier implements Function0 {

    public final int kind;
    public final Object target;

    public SerializerSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        z72[] childSerializers;
        switch (this.kind) {
            case 0:
                return Oa.a((Oa) this.target);
            case 1:
                ChildSerializerProvider provider = ((SerializerHolder) this.target).generatedSerializer;
                // Kind 1 uses the holder's generated child serializers when both the provider and
                // its result are non-null, and otherwise falls back to
                // SerializerDefaults.fallback.
                if (!(provider == null || (childSerializers = provider.childSerializers()) == null)) {
                    return childSerializers;
                }
                childSerializers = SerializerDefaults.fallback;
                return childSerializers;
            default:
                // Kinds other than 0 and 1 need an Rk target.
                return Rk.q((Rk) this.target);
        }
    }
}
