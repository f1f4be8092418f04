/*
 * Serializes a UIntArray by writing each element as an Int with the same bits. It reads Ints back
 * into UInts, appending them to a UIntBufferBuilder as it goes.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.UInt
import kotlin.UIntArray

@ExperimentalUnsignedTypes
@PublishedApi
internal class UnsignedIntArraySerializer(elementSerializer: ValueSerializer<UInt>) :
    ArraySerializerBase<UInt, UIntArray, UIntBufferBuilder>(elementSerializer) {
    override fun UIntArray.collectionSize(): Int = size

    override fun readElement(decoder: ElementDecoder, index: Int, builder: UIntBufferBuilder) {
        // toUInt keeps the bits, so -1 read here becomes 4294967295.
        val value = decoder.decodeInlineElement(descriptor, index).decodeInt().toUInt()
        builder.ensureCapacity()
        builder.buffer[builder.position++] = value
    }

    override fun UIntArray.toBuilder(): UIntBufferBuilder {
        val builder = UIntBufferBuilder()
        builder.buffer = this
        // The builder begins with every existing element counted as filled.
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): UIntArray = UIntArray(0)

    override fun writeContent(encoder: ElementEncoder, content: UIntArray, size: Int) {
        // toInt keeps the bits, so 4294967295u is written as -1.
        for (i in 0 until size) encoder.encodeInlineElement(descriptor, i).encodeInt(content[i].toInt())
    }

    companion object {
        @JvmField
        val INSTANCE = UnsignedIntArraySerializer(UIntValueSerializer)
    }
}
