/*
 * Recognizes descriptors of the four unsigned integer types: a descriptor qualifies only if it is
 * inline and is one of the four in the set.
 */
package unnamed

object InlineTypes {
    private val INLINE_TYPES: Set<SerialDescriptor> = setOf(
        UIntSerializer.descriptor,
        ULongSerializer.descriptor,
        UByteSerializer.descriptor,
        UShortSerializer.descriptor
    )

    fun isSupportedInlineType(descriptor: SerialDescriptor) : Boolean = descriptor.isInline && descriptor in INLINE_TYPES
}
