package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs a new coroutine and **blocks** the current thread _interruptibly_ until its completion.
 *
 * If this blocked thread is interrupted (see [Thread.interrupt]), then the coroutine is cancelled
 * with an [InterruptedException]. A failure of the coroutine is rethrown from this call.
 *
 * @param context the context of the coroutine.
 * @param body the coroutine code.
 */
@Throws(InterruptedException::class)
fun <T> runBlocking(context: CoroutineContext, body: suspend CoroutineScope.() -> T): T {
    val currentThread = Thread.currentThread()
    val contextInterceptor = context[ContinuationInterceptor]
    val eventLoop: EventLoop?
    var newContext: CoroutineContext
    // With no interceptor, this thread's event loop is added to the context so the coroutine runs
    // here.
    if (contextInterceptor == null) {
        // create or use private event loop if no dispatcher is specified
        eventLoop = ThreadLocalEventLoop.eventLoop()
        newContext = CoroutineContextUtils.foldCopies(EmptyCoroutineContext, context + eventLoop, true)
    } else {
        // use the event loop already bound to this thread, if any
        eventLoop = ThreadLocalEventLoop.ref.get()
        newContext = CoroutineContextUtils.foldCopies(EmptyCoroutineContext, context, true)
    }
    // fall back to the default dispatcher when the context has no interceptor
    val defaultDispatcher = Dispatchers.defaultDispatcher
    // Identity check; any context that still lacks an interceptor gets the default dispatcher.
    if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) {
        newContext += defaultDispatcher
    }

    val coroutine = BlockingCoroutine<T>(newContext, currentThread, eventLoop)
    coroutine.start(BuilderStart.DEFAULT, coroutine, body)

    // Process event queue
    val coroutineEventLoop = coroutine.eventLoop
    // Paired with the decrement in finally, so the count is restored even if the loop throws.
    coroutineEventLoop?.incrementUseCount(false)
    try {
        while (true) {
            // With no event loop, parks for Long.MAX_VALUE until something unparks this thread.
            val parkNanos = coroutineEventLoop?.processNextEvent() ?: Long.MAX_VALUE
            // Completion is checked after each event and before parking, so a finished coroutine
            // never waits for another unpark.
            if (coroutine.isCompleted) break
            LockSupport.parkNanos(coroutine, parkNanos)
            // Thread.interrupted clears the flag; the loop keeps running until the cancelled
            // coroutine completes.
            if (Thread.interrupted()) coroutine.cancelCoroutine(InterruptedException())
        }
    } finally {
        coroutineEventLoop?.decrementUseCount(false)
    }
    // A failed coroutine rethrows its cause instead of returning a value.
    val state = StateBoxing.unboxState(coroutine.state)
    (state as? CompletedExceptionally)?.let { throw it.cause }
    @Suppress("UNCHECKED_CAST")
    return state as T
}

@Throws(InterruptedException::class)
fun <T> runBlocking(body: suspend CoroutineScope.() -> T): T = runBlocking(EmptyCoroutineContext, body)
