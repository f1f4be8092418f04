/*
 * Wraps one Retrofit call so that it is sent only when a connected network is found, and turns
 * every outcome into calls on a ResponseCallback. enqueue also requires the lounge configuration
 * to be initialized, while enqueueWithCallback checks only connectivity, through the context it is
 * given. When the call is sent, an ApiCallCallback routes HTTP responses to handleResponse and
 * transport failures to notifyFailure. Every path that reaches a result ends in complete, which
 * gets true only for a 2xx status.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.navercorp.nng.android.sdk.api.entity.error.ErrorResponse
import com.navercorp.nng.android.sdk.api.exception.ApiCallException
import com.navercorp.nng.android.sdk.api.exception.NetworkDisconnectedException
import com.navercorp.nng.android.sdk.api.exception.ServerErrorException
import com.navercorp.nng.android.sdk.api.settings.NNGGson
import com.veldevik.games.dv.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ApiCallbacks.ResponseCallback
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.jvm.JvmOverloads

class ApiCaller<T>(
    val call: Call<T>
) {

    fun enqueue(callback: ActivityHolder<in T>, errorHandler: ApiErrorHandler) {
        val responseCallback = ResponseCallback<T>(callback, errorHandler::handleException)
        val connected: Boolean
        // When the lounge configuration is not initialized, the device is treated as offline
        // without asking ConnectivityManager.
        if (!AppState.loungeConfig.isInitialized) {
            logger.logDebug("[ Network Connection ] NNG not Initialized")
            connected = false
        } else {
            val connectivityManager = AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // A missing active network (null) counts as disconnected, and so does one that exists
            // but is not connected.
            connected = networkInfo != null && networkInfo.isConnected
            logger.logDebug("[ Network Connection ] connected : %s", connected)
        }
        if (!connected) {
            // Offline: the callback is completed with false first, then the error handler gets a
            // NetworkDisconnectedException, and nothing is sent.
            responseCallback.complete(false)
            errorHandler.handleException(NetworkDisconnectedException(99999, 0, "Network not disconnected"))
            return
        }
        // A call that has already run is neither sent again nor reported, so in that case this
        // invocation gives the callback no result.
        if (!call.isExecuted) {
            responseCallback.markPending()
            call.enqueue(ApiCallCallback(this, responseCallback))
        }
    }

    /**
     * Same flow as enqueue, but it checks connectivity through the given context, skips the
     * initialization check and passes errors to callbackFunction.
     */
    fun enqueueWithCallback(context: Context, callback: ActivityHolder<in T>, callbackFunction: (Throwable) -> Unit) {
        val responseCallback = ResponseCallback<T>(callback, callbackFunction)
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val connected = networkInfo != null && networkInfo.isConnected
        logger.logDebug("[ Network Connection ] connected : %s", connected)
        if (!connected) {
            responseCallback.complete(false)
            callbackFunction(NetworkDisconnectedException(99999, 0, "Network not disconnected"))
            return
        }
        if (!call.isExecuted) {
            responseCallback.markPending()
            call.enqueue(ApiCallCallback(this, responseCallback))
        }
    }

    /**
     * Reads the request by reflection through the call's rawCall field and then its
     * originalRequest field. If either field is missing, or rawCall is null so that the !! throws,
     * it returns the exception's own message or a fixed default.
     */
    fun getExceptionMessage(e: Throwable): String {
        val callType = call.javaClass
        val defaultExceptionMessage = e.message ?: "default Api exception message"
        return try {
            var field = callType.getDeclaredField("rawCall")
            field.isAccessible = true
            val o = field[call]
            field = o!!.javaClass.getDeclaredField("originalRequest")
            field.isAccessible = true
            "Api exception message={${field[o]}}"
        } catch (ex: Exception) {
            defaultExceptionMessage
        }
    }

    /**
     * IOException subclasses become NetworkDisconnectedException and everything else becomes
     * ApiCallException, with the error reported before complete(false).
     */
    fun notifyFailure(e: Throwable, callback: ResponseCallback<T>) {
        callback.onError(if (e is IOException) {
            NetworkDisconnectedException(99999, 0, getExceptionMessage(e))
        } else ApiCallException(0, 0, getExceptionMessage(e)))
        callback.complete(false)
    }

    companion object {
        @JvmField val logger: TagLogger = TagLogger("ApiCall")
        @JvmField val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(3)

        @JvmStatic
        fun handleResponse(response: Response<*>, callback: ResponseCallback<*>) {
            val rawResponse = response.raw()
            logger.logDebug("onResponse :: url (%s)", rawResponse!!.request.url)
            val responseCode = rawResponse.code
            logger.logDebug("onResponse :: code (%s)", responseCode)
            val responseBody = response.body()
            logger.logDebug("onResponse :: body (%s)", responseBody)
            var isSuccess = false
            // Only 200..299 counts as success. A 2xx with a null body still completes with true
            // but delivers nothing.
            if (200 <= responseCode && responseCode < 300) {
                isSuccess = true
                if (responseBody != null) {
                    // When the callback wants the main thread, delivery is posted to its handler,
                    // so complete below can run before deliver does.
                    if (callback.isMainThread) {
                        callback.handler!!.post { callback.deliver(responseBody) }
                    } else {
                        callback.logger!!.logDebug("onComplete::%s", responseBody)
                        callback.deliver(responseBody)
                    }
                }
            } else if (responseCode != 2001) {
                val error = response.errorBody()
                // Starts from a generic error built from the app's string resource; only a server
                // body that can be parsed replaces it.
                var exception: ApiCallException = ApiCallException(responseCode, 0, AppState.appContext.resources
                    .getString(R.string.nng_error_message_basic)
                )
                // Example: a 404 whose body parses to an ErrorResponse with errorMessage "x"
                // becomes ServerErrorException(404, errorCode, "x"). A 503, or an empty
                // errorMessage, keeps the generic error.
                if (responseCode in 400..500 && error != null) {
                    try {
                        val msg = error.string()
                        if (!msg.isNullOrEmpty()) {
                            val errorResponse = NNGGson.feedGson.fromJson(msg, ErrorResponse::class.java)
                            if (errorResponse != null && !errorResponse.errorMessage.isNullOrEmpty()) {
                                exception = ServerErrorException(responseCode, errorResponse.errorCode,
                                    Objects.requireNonNull(errorResponse.errorMessage)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // an unreadable error body keeps the generic error
                    } catch (t: Throwable) {
                        // A Throwable that is not an Exception reports the generic error and is
                        // rethrown, so complete is not reached.
                        callback.onError(exception)
                        throw t
                    }
                }
                callback.onError(exception)
            }
            // Runs for every status once any error has been reported.
            callback.complete(isSuccess)
        }
    }
}

/** Hands a Retrofit result to [ApiCaller]'s handling. */
class ApiCallCallback<T>(val caller: ApiCaller<T>, val callback: ResponseCallback<T>) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) = ApiCaller.handleResponse(response, callback)

    override fun onFailure(call: Call<T>, t: Throwable) = caller.notifyFailure(t, callback)
}
