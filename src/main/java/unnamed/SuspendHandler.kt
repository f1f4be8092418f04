/*
 * Suspending contract that handles an ey3 input and returns any result, possibly null.
 */
package unnamed

import dramerex.ey3

interface SuspendHandler {
    suspend fun handle(input: ey3): Any?
}
