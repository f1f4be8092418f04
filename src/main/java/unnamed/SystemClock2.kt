/*
 * Clock2 whose now() wraps the current wall-clock milliseconds in an Instant.
 */
package unnamed

object SystemClock2 : Clock2 {
    override fun now(): Instant = Instant(System.currentTimeMillis())
}
