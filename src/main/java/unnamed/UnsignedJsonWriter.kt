/*
 * Encoder that turns bytes, shorts, ints and longs into unsigned decimal text and passes each one
 * through emit to the JsonOutput.
 */
package unnamed

class UnsignedJsonWriter(
    val writer: JsonOutput,
    val name: String,
) : AbstractJsonEncoder() {
    override val serializersModule = writer.configs.serializersModule

    // Writes the text as an unquoted literal under this writer's name
    fun emit(content: String) {
        writer.putElement(JsonToken(content, false, null), name)
    }

    /**
     * For example, byte -1 becomes 255 and long -1 becomes 18446744073709551615.
     */
    override fun encodeByte(value: Byte) {
        emit(value.toUByte().toString())
    }

    override fun encodeShort(value: Short) {
        emit(value.toUShort().toString())
    }

    override fun encodeInt(value: Int) {
        emit(value.toUInt().toString())
    }

    override fun encodeLong(value: Long) {
        emit(value.toULong().toString())
    }
}
