package unnamed

/**
 * A JSON string format that carries a [config] and a [module].
 */
public abstract class JsonCodec(
    public val config: JsonConfig,
    public val module: AbstractJsonEncoder
) {

    internal val serializers: TaskRegistry = TaskRegistry()

    /**
     * Serializes [value] into an equivalent JSON string using provided [serializer].
     */
    public fun <T> encodeToString(serializer: KSerializer<T>, value: T): String {
        val result = JsonStringWriter()
        val pool = CharArrayPools.instance
        // result.array must be set before encoding starts, because that field is what finally
        // hands back to the pool.
        result.array = pool.take(128)
        try {
            // The last argument holds one slot for each WriteMode entry. The printer is indenting
            // only when prettyPrint is set.
            JsonConverter(
                if (this.config.prettyPrint)
                    IndentingPrinter(result, this)
                else
                    Printer(result),
                this,
                WriteMode.OBJ,
                arrayOfNulls<SerializerSlot>(WriteMode.entries.size)
            ).encodeSerializable(serializer, value)
            return result.toString()
        } finally {
            // the buffer goes back to the pool on success and on failure
            pool.release(result.array)
        }
    }

    /**
     * Deserializes the given JSON string into a value of type [T] using provided [deserializer].
     */
    public fun <T> decodeFromString(deserializer: KSerializer<T>, string: String): T {
        val input = JsonTextReader(string)
        val result = ObjectDecoder(this, WriteMode.OBJ, input, deserializer.descriptor, null).decodeSerializable(deserializer)
        // End-of-input is checked only after the value has been decoded in full.
        input.checkEnd()
        return result
    }

    /**
     * The default instance of [JsonCodec] with default configuration.
     */
    public companion object Default : JsonCodec(
        JsonConfig(
            false,
            false,
            false,
            false,
            true,
            "    ",
            "type",
            true,
            DiscriminatorMode.POLYMORPHIC
        ),
        EmptyModule.instance
    )
}
