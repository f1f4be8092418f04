/*
 * Claims a slot by recording slot.i in a and lowering slot.j to it if smaller; b resets both
 * fields and returns slot.v for the recorded value.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.JvmField

class jo3 : d1<ho3<*>>() {
    @JvmField var a: Long = -1L
    @JvmField var b: wc0? = null

    override fun a(slot: ho3<*>): Boolean {
        // A non-negative a means the slot is already claimed.
        if (a >= 0) return false
        val now = slot.i
        if (now < slot.j) slot.j = now
        a = now
        return true
    }

    override fun b(slot: ho3<*>): Array<Continuation<Unit>?> {
        val ts = a
        a = -1L
        b = null
        return slot.v(ts)
    }
}
