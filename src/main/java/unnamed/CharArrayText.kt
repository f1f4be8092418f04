/*
 * Exposes a CharArray as a CharSequence whose length is the mutable count, so lowering count
 * shortens the visible text without changing the array.
 */
package unnamed

import kotlin.math.min

class CharArrayText(
    val chars: CharArray
) : CharSequence {
    var count = chars.size

    override fun get(index: Int): Char = chars[index]

    override val length: Int
        get() = count

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        // endIndex is clamped to count. With count 3, subSequence(1, 10) returns the chars at
        // indexes 1 and 2.
        return chars.concatToString(startIndex, min(endIndex, count))
    }

    override fun toString(): String {
        val count: Int = count
        return chars.concatToString(0, count.coerceAtLeast(count))
    }
}
