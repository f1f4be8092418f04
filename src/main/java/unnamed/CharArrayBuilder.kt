/*
 * Growable char buffer whose callers keep size themselves; snapshot copies only the first size
 * chars.
 */
package unnamed

import kotlin.PublishedApi

@PublishedApi
internal class CharArrayBuilder : BuilderUtil<CharArray>() {
  lateinit var buffer: CharArray
  @JvmField
  var size: Int = 0

  override fun snapshot(): CharArray {
    return buffer.copyOf(size)
  }

  override fun ensureCapacity(requiredCapacity: Int) {
    if (buffer.size < requiredCapacity) {
      // Capacity at least doubles: with buffer 10 and required 15 it becomes 20, and with required
      // 50 it becomes 50.
      val newCapacity = maxOf(requiredCapacity, buffer.size * 2)
      buffer = buffer.copyOf(newSize = newCapacity)
    }
  }

  override fun length(): Int = size
}
