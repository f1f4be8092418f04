package unnamed

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * A factory for a given [MainCoroutineDispatcher].
 */
public interface MainDispatcherFactory {
    /**
     * Returns the [MainCoroutineDispatcher] constructed by this factory.
     */
    public fun createDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher

    /**
     * Returns the loading priority of this factory.
     */
    public val loadPriority: Int

    /**
     * Returns a hint to show on error.
     */
    public fun hintOnError(): String?
}
