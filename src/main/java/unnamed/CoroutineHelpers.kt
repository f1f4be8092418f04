package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** A suspended caller waiting for one value. */
typealias ResumableContinuation<T> = CancellableContinuation<T>

/** The dispatcher of blocking work. */
object IoDispatcherHolder {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
}

object CoroutineDispatchers {
    /** The dispatcher of background computation. */
    val background: CoroutineDispatcher = Dispatchers.Default
}

object CoroutineScopeFactory {
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}

object CoroutineBuilders {
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /** Runs block in the given context and returns its value. */
    suspend fun <T> withContext(block: suspend CoroutineScope.() -> T, context: CoroutineContext): T =
        kotlinx.coroutines.withContext(context, block)
}
