/*
 * Runs a suspending block with delegate as its receiver.
 */
package unnamed

import dramerex.r31

internal interface Awaitable : AdLoader {
    val delegate: r31

    suspend fun runSuspending(block: suspend r31.() -> Unit) {
        block(delegate)
    }
}
