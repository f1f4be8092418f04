package unnamed

/**
 * JSON scalar value whose text form is given by [asString].
 */
@SerializableWith(with = ScalarSerializer::class)
abstract class JsonScalar : JsonTreeElement() {
    companion object {
        fun serializer(): ValueSerializer<JsonScalar> = ScalarSerializer
    }

    abstract fun asString(): String

    /**
     * Prints the raw text form with no class name around it.
     */
    override fun toString(): String = asString()
}
