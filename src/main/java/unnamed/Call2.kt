package unnamed

import java.io.IOException

/**
 * A call that executes a single [Request].
 */
interface Call2 : Cloneable {

    /**
     * Returns the request of this call.
     */
    fun request(): Request

    /**
     * Executes the call and returns its response.
     */
    @Throws(IOException::class)
    fun execute(): Response

    /**
     * Schedules the request to be executed, reporting to [responseCallback].
     */
    fun enqueue(responseCallback: Callback)

    /**
     * Cancels the call.
     */
    fun cancel()

    /**
     * Returns true if this call has been canceled.
     */
    fun isCanceled(): Boolean

    /**
     * A lambda can serve as the factory; each request yields a concrete RealCall.
     */
    fun interface Factory {
        fun create(request: Request): RealCall
    }
}
