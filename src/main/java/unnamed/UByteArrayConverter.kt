/*
 * Serializes UByteArray as a primitive array, writing each element as a signed byte and turning it
 * back with toUByte when read. Decoding appends into a UByteArrayAccumulator, whose position
 * counts the filled slots.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi

@ExperimentalUnsignedTypes
@PublishedApi
internal class UByteArrayConverter(serializer: ValueSerializer) : PrimitiveArrayCodec(serializer) {

    override fun arraySize(o: Any): Int = (o as UByteArray).size

    override fun readElement(reader: StructureReader, i: Int, o: Any) {
        val builder = o as UByteArrayAccumulator
        val value = reader.inlineElement(descriptor, i).readByte().toUByte()
        // Capacity is ensured before the store, so position++ stays inside the buffer.
        BuilderUtil.ensureCapacity(builder)
        builder.buffer[builder.position++] = value
    }

    override fun toBuilder(o: Any): Any {
        val array = o as UByteArray
        val builder = UByteArrayAccumulator()
        // Reuses the given array as the buffer with position at its end, so decoded elements are
        // appended after the existing ones.
        builder.buffer = array
        builder.position = array.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): Any =
        UByteArray(0)

    override fun writeContent(writer: StructureWriter, o: Any, i: Int) {
        val content = o as UByteArray
        // Writes only the first i elements, not the whole array.
        for (index in 0 until i) {
            writer.inlineElement(descriptor, index).writeByte(content[index].toByte())
        }
    }

    companion object {
        @JvmField
        val instance = UByteArrayConverter(UByteCodec.instance)
    }
}
