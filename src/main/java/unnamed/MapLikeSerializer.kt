/*
 * Serializes map-like collections as a flat sequence of alternating key and value elements.
 * serialize reports n entries to beginCollection but writes 2n elements, each key followed by its
 * value. readElement reads a key at the given index and then requires the decoder's next index to
 * be exactly one higher before it reads the value into the builder.
 */
package unnamed

abstract class MapLikeSerializer<Key, Value, Collection, Builder : MutableMap<Key, Value>>(
    @JvmField val keySerializer: KSerializer<Key>,
    @JvmField val valueSerializer: KSerializer<Value>
) : CollectionLikeSerializer<Map.Entry<Key, Value>, Collection, Builder>() {

    final override fun readElement(decoder: Decoder, index: Int, builder: Builder) {
        val key = decoder.decodeSerializableElement(this.descriptor, index, this.keySerializer, null)
        val valueIndex = decoder.decodeElementIndex(this.descriptor)
        if (valueIndex == index + 1) {
            // An existing non-primitive value is passed on so that it can be merged with the new one.
            val value = if (builder.containsKey(key) && this.valueSerializer.descriptor.kind !is PrimitiveKind) {
                decoder.decodeSerializableElement(this.descriptor, valueIndex, this.valueSerializer, builder.getValue(key))
            } else {
                decoder.decodeSerializableElement(this.descriptor, valueIndex, this.valueSerializer, null)
            }
            builder[key] = value
        } else {
            // Example: a key at index 4 followed by a returned index of 6 fails here instead of
            // pairing the wrong elements.
            throw IllegalArgumentException(("Value must follow key in a map, index for key: " + index) + ", returned index for value: " + valueIndex)
        }
    }

    final override fun serialize(encoder: Encoder, collection: Collection) {
        val size = this.collectionSize(collection)
        val descriptor = this.descriptor
        val composite = encoder.beginCollection(descriptor, size)
        val iterator = this.collectionIterator(collection)
        // Rises by two per entry, so entry 0 uses indices 0 and 1 and entry 1 uses 2 and 3.
        var i: Int = 0
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val value = entry.value
            composite.encodeSerializableElement(
                this.descriptor,
                i++,
                this.keySerializer,
                key
            )
            composite.encodeSerializableElement(
                this.descriptor,
                i++,
                this.valueSerializer,
                value
            )
        }
        composite.endStructure(descriptor)
    }
}
