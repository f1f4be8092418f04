package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] and discards every value it emits.
 */
class FlowCollectLambda2(val flow: Flow<Any?>) : suspend (CoroutineContextHolder) -> Unit {
    /**
     * The scope argument is unused; invoking only collects the flow to completion.
     */
    override suspend fun invoke(scope: CoroutineContextHolder) {
        flow.collect(NoOpCollector)
    }
}
