/*
 * Runs a blocking block while a BlockingState is registered on the scope's job, releasing it
 * afterwards and turning thread interruption into a CancellationException.
 */
package unnamed

import java.util.concurrent.CancellationException
import sun.misc.Unsafe

/**
 * Runs [block] in the scope's context while a [BlockingState] is attached to the context's job.
 */
internal class BlockingSuspendLambda(private val block: BlockingBlock) {

    fun invokeSuspend(scope: CoroutineHost): Any? {
        val context = scope.coroutineContext
        try {
            val g = BlockingState()
            // The handler is attached before the state is checked, so it is in place for the whole
            // call.
            g.handle = Jobs.attachHandler(
                Jobs.jobOf(context),
                true, g
            )
            while (true) {
                val unsafe: Unsafe = UnsafeAccess.unsafe
                val offset = BlockingState.STATE_OFFSET
                // State values 0, 2 and 3 let the block run; any other value is passed to
                // BlockingState.invalidState.
                val s = unsafe.getIntVolatile(g, offset)
                if (s != 0) {
                    if (s != 2 && s != 3) {
                        BlockingState.invalidState(s)
                    }
                } else if (!unsafe.compareAndSwapInt(g, offset, s, 0)) {
                    continue
                }
                try {
                    return block.invoke()
                } finally {
                    // Release runs even when the block throws.
                    g.release()
                }
            }
        } catch (e: InterruptedException) {
            throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
        }
    }
}
