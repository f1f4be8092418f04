/*
 * Binds this abstract type to SerializerHolder, which its companion serializer() also returns.
 */
package unnamed

@SerializedWith(with = SerializerHolder::class)
public abstract class SerializedUnion {
    companion object {
        public fun serializer(): ValueSerializer<SerializedUnion> = SerializerHolder
    }
}
