/*
 * Wraps one community call's callback with its error handler. deliver casts a response body to the
 * callback's type and passes it to onSuccess, while markPending and complete set and clear the
 * pending flag around the call and log the result.
 */
package unnamed

import android.os.Handler
import android.os.Looper

class ApiCallbacks {
    /** The callbacks of one call: results are delivered on the main thread. */
    class ResponseCallback<T>(@JvmField val callback: ActivityHolder<in T>?, @JvmField val onError: (Throwable) -> Unit) {
        @JvmField val isMainThread = true
        @JvmField val handler: Handler? = Handler(Looper.getMainLooper())
        @JvmField val logger: TagLogger? = TagLogger("ApiCall")
        @JvmField var pending = false

        @Suppress("UNCHECKED_CAST")
        fun deliver(body: Any) {
            logger!!.logDebug("onComplete::%s", body)
            callback!!.onSuccess(body as T)
        }

        fun markPending() { pending = true }

        /**
         * pending is cleared before logging, whatever the outcome.
         */
        fun complete(success: Boolean) {
            pending = false
            logger!!.logDebug("complete success=%s", success)
        }
    }
}
