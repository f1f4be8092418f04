/*
 * Sets up a bit set for the descriptor's elements, with every bit past elementsCount pre-set to
 * one.
 */
package unnamed

class FixedBitSet(val descriptor: TypeDescriptor, val elementCallback: ElementCallback) {
    var head: Long
    val words: LongArray

    init {
        val elementCount = descriptor.elementsCount
        if (elementCount <= Long.SIZE_BITS) {
            // For example, 10 elements gives -1 shl 10, clearing only bits 0 to 9; exactly 64
            // elements gives 0.
            head = if (elementCount != Long.SIZE_BITS) -1L shl elementCount else 0L
            words = EMPTY
        } else {
            head = 0L
            val ws = LongArray((elementCount - 1) ushr 6)
            if ((elementCount and 0x3f) != 0) {
                ws[ws.lastIndex] = -1L shl elementCount
            }
            words = ws
        }
    }

    companion object {
        @JvmField
        val EMPTY = LongArray(0)
    }
}
