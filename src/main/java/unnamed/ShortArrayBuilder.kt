/*
 * A growable ShortArray buffer; build() copies out exactly size elements.
 */
package unnamed

@PublishedApi
internal class ShortArrayBuilder : BuilderUtil<ShortArray>() {

    var buffer = ShortArray(0)
    var size = 0

    override fun build(): ShortArray = buffer.copyOf(size)

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            // Grows to at least double, so length 4 needing 5 becomes 8.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
        }
    }

    override fun position(): Int = size
}
