/*
 * Serializes a UByte as an inline byte value, so 255u is written as the signed byte -1 and read
 * back to 255u through toUByte.
 */
package unnamed

@PublishedApi internal object UByteSerializer : ValueSerializer<UByte> {
    override val descriptor: TypeDescriptor = PrimitiveSerializers.
    inlineDescriptor(ByteValueSerializer, "kotlin.UByte")

    override fun deserialize(decoder: ValueDecoder): UByte =
        decoder.decodeInline(descriptor)
            .decodeByte()
            .toUByte()

    override fun serialize(encoder: ValueEncoder, value: UByte) =
        encoder.encodeInline(descriptor)
            .encodeByte(value.toByte())
}
