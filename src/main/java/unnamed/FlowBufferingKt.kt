package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Buffers this flow with the given [capacity]. A capacity of -2 stands for BUFFERED and -1 for CONFLATED,
 * which is turned into a zero-capacity buffer that drops the oldest value on overflow.
 */
public fun <T> Flow<T>.buffer(capacity: Int): Flow<T>? {
    var bufferCapacity = capacity
    var onBufferOverflow = BufferOverflow.SUSPEND
    // Only -1 and -2 are accepted negatives; any other negative fails and returns null.
    if (bufferCapacity < 0 && bufferCapacity != -2 && bufferCapacity != -1) {
        ArgumentFailures.fail("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $bufferCapacity")
        return null
    }
    // CONFLATED becomes a zero-capacity buffer that drops the oldest value.
    if (bufferCapacity == -1) {
        onBufferOverflow = BufferOverflow.DROP_OLDEST
        bufferCapacity = 0
    }
    if (this is FusibleFlow) {
        return FusibleFlow.Defaults.fuse(this, null, bufferCapacity, onBufferOverflow, 1)
    }
    return ChannelFlowOperator(this, null, bufferCapacity, onBufferOverflow, 2)
}

/**
 * Runs this flow in the given [context], which must not contain a [Job].
 */
public fun <T> Flow<T>.flowOn(context: CoroutineContext): Flow<T>? {
    // Only a context without a Job is applied; otherwise this fails and returns null.
    if (context[Job.Key] == null) {
        // An empty context changes nothing, so the same flow is returned.
        if (context == EmptyCoroutineContext) return this
        if (this is FusibleFlow) return FusibleFlow.Defaults.fuse(this, context, 0, null, 6)
        return ChannelFlowOperator(this, context, 0, null, 12)
    }
    ContextFailures.fail(context, "Flow context cannot contain job in it. Had ")
    return null
}
