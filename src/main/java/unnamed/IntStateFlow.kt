/*
 * Exposes an Int flow whose value is the newest replayed ring-buffer slot, read under the instance
 * lock.
 */
package unnamed

public class IntStateFlow(replay: Int, capacity: Int, onBufferOverflow: OverflowPolicy):
    AbstractStateFlow<Int>(replay, capacity, onBufferOverflow), dw3<Int> {
    public override val value: Int
        get() = synchronized(this) {
            // Last replayed slot of the ring buffer
            val buffer = buffer!!
            (buffer[(replayIndex + (head + bufferSize - replayIndex).toInt() - 1L).toInt() and (buffer.size - 1)] as Number).toInt()
        }

    /**
     * Reading and updating hold one lock, so concurrent increments cannot interleave.
     */
    public fun addValue(delta: Int) {
        synchronized(this) {
            update((value.toInt() + delta))
        }
    }
}
