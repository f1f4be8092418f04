/*
 * Factory that casts its argument to the shaded protobuf type n and returns what t gives for it.
 */
package unnamed;

public final class ProtoInstanceFactory implements ProtoFactory {
    @Override
    public final com.google.crypto.tink.shaded.protobuf.n newInstance(Object obj) {
        return ((com.google.crypto.tink.shaded.protobuf.n) obj).t();
    }
}
