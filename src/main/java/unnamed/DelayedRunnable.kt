/*
 * Runnable base holding a mutable millisecond delay and a repeat flag, which default to 0 and
 * false.
 */
package unnamed

import kotlin.jvm.JvmField

abstract class DelayedRunnable(
    @JvmField var delayMillis: Long,
    @JvmField var repeating: Boolean
) : Runnable {
    constructor() : this(0L, false)
}
