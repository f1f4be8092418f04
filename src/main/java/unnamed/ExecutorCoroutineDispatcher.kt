package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import java.io.Closeable
import java.util.concurrent.Executor
import kotlin.ExperimentalStdlibApi
import kotlin.coroutines.AbstractCoroutineContextKey

/**
 * Extended by [CoroutineDispatcher] implementations that are based on
 * some [Executor] instance.
 */
public abstract class ExecutorCoroutineDispatcher : CoroutineDispatcher(), Closeable {

    /**
     * Looks up a CoroutineDispatcher and yields it only when it is an ExecutorCoroutineDispatcher,
     * otherwise null.
     */
    @ExperimentalStdlibApi
    companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, ExecutorCoroutineDispatcher>(
        CoroutineDispatcher.Key,
        { it as? ExecutorCoroutineDispatcher })

    /**
     * Underlying executor of this coroutine dispatcher.
     */
    public abstract val executor: Executor
}
