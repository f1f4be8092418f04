/*
 * Pairs a type's Descriptor with writing its values to a ValueEncoder.
 */
package unnamed

public interface SerialCodec<T> {

    public val descriptor: Descriptor

    public fun serialize(encoder: ValueEncoder, value: T)
}
