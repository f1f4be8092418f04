/*
 * Serializes a Byte with kotlinx.serialization by passing it straight to the encoder's encodeByte
 * and reading it back with decodeByte. Its descriptor is a primitive of kind BYTE named
 * kotlin.Byte.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@PublishedApi
internal object ByteSerializer : KSerializer<Byte> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Byte", PrimitiveKind.BYTE)

    override fun serialize(encoder: Encoder, value: Byte) = encoder.encodeByte(value)
    override fun deserialize(decoder: Decoder) = decoder.decodeByte()
}
