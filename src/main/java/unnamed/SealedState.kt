/*
 * Declares a closed set of nine singleton states, so a when over SealedState can be exhaustive.
 */
package unnamed

sealed class SealedState : SealedStateBase() {
    object Idle : SealedState()
    object Loading : SealedState()
    object Success : SealedState()
    object Failure : SealedState()
    object Empty : SealedState()
    object Cancelled : SealedState()
    object Running : SealedState()
    object Paused : SealedState()
    object Closed : SealedState()
}
