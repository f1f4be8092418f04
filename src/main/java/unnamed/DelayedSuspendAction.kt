/*
 * Declares two suspending waits, each taking a duration in milliseconds.
 */
package unnamed

interface DelayedSuspendAction {
    suspend fun awaitDelay(timeMillis: Long)

    suspend fun awaitTimeout(timeMillis: Long)
}
