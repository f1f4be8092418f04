/*
 * Holds semaphore tuning values read through SystemProperties.intProperty from named system
 * properties, plus four distinct SemaphoreToken markers.
 */
package unnamed

object SemaphoreConstants {
  @JvmField
  val MAX_SPIN_CYCLES = SystemProperties.intProperty(
    100,
    12,
    "kotlinx.coroutines.semaphore.maxSpinCycles"
  )

  @JvmField
  val PERMIT = SemaphoreToken("PERMIT")

  @JvmField
  val TAKEN = SemaphoreToken("TAKEN")

  @JvmField
  val BROKEN = SemaphoreToken("BROKEN")

  @JvmField
  val CANCELLED = SemaphoreToken("CANCELLED")

  @JvmField
  val SEGMENT_SIZE = SystemProperties.intProperty(16, 12, "kotlinx.coroutines.semaphore.segmentSize")
}
