/*
 * Serializes BooleanArray through a growable BooleanBuilder. Decoding appends each element to the
 * builder's buffer, and encoding writes the first size elements in index order.
 */
package unnamed

import kotlin.PublishedApi

/*
 *  Builder serializers
 */

@PublishedApi
internal class BooleanArraySerializer(elementSerializer: ElementSerializer) :
    ArraySerializerBase<BooleanArray, Boolean, BooleanBuilder>(elementSerializer) {
    override fun size(collection: BooleanArray): Int = collection.size

    override fun toBuilder(collection: BooleanArray): BooleanBuilder {
        val builder = BooleanBuilder()
        // The builder takes the array itself as its buffer, with position at its end, so later
        // elements go after the existing ones.
        builder.buffer = collection
        builder.position = collection.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): BooleanArray = BooleanArray(0)

    override fun readElement(decoder: Decoder, index: Int, builder: BooleanBuilder) {
        val value = decoder.decodeBooleanElement(descriptor, index)
        // Grows before the write so that position stays inside the buffer.
        ArrayBuilder.grow(builder)
        builder.buffer[builder.position++] = value
    }

    override fun writeContent(encoder: CompositeEncoder, value: BooleanArray, size: Int) {
        for (i in 0 until size) encoder.encodeBooleanElement(descriptor, i, value[i])
    }

    companion object {
        @JvmField
        val instance = BooleanArraySerializer(BooleanSerializer.instance)
    }
}
