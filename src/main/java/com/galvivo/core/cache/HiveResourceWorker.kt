/*
 * Drains the loader's task queue on a coroutine. Each request is answered from the loader's cache
 * or, when it is not cached and the loader is not delayed, by a blocking GET whose non-empty
 * successful body is cached. Results and failures are posted to the listener through the request's
 * own handler. Requests met while the loader reports a delay are set aside and offered back to the
 * queue once the drain ends. An atomic idle flag allows only one drain per worker at a time, and
 * work() starts itself again if tasks remain after it goes idle.
 */
package com.galvivo.core.cache

import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Request
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hive resource loader worker
 *
 * @property loader hive resource loader
 * @property dispatcher coroutine dispatcher
 * @property isIdle worker is idle
 */
class HiveResourceWorker(private val loader: HiveResourceLoader,
                         private val dispatcher: CoroutineDispatcher) {

    /**
     * True while no drain is running; work() flips it to false and only the end of the drain sets
     * it back.
     */
    private var isIdle = AtomicBoolean(true)

    // Identity hash captured once, used to tag log lines
    private val hashCode = hashCode()

    fun work() {
        // Only the caller that wins the true-to-false swap launches a drain, so concurrent calls
        // during a drain do nothing.
        if (isIdle.compareAndSet(true, false)) {
            Logger.d("[HiveResourceWorker]($hashCode) worker state: working")
            CoroutineScope(dispatcher).launch {
                val delayRequests = ArrayList<HiveResourceRequestData>()
                while (loader.peekTaskQueue() != null) {
                    // Another consumer may take the head between peek and poll, so a null poll
                    // just rechecks the loop condition.
                    val request = loader.pollTaskQueue() ?: continue

                    val cache = loader.readCache(request.url)
                    if (cache != null) {
                        Logger.d("[HiveResourceWorker]($hashCode) cache data exist: ${request.url}")
                        request.listener?.also { editListener ->
                            request.handler.post {
                                Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${request.url}")
                                editListener.onLoadingComplete(request.url, cache)
                            }
                        }
                    } else {
                        if (loader.isDelayed()) {
                            // Held locally rather than re-queued at once, which would make this
                            // loop poll the same request again and spin.
                            delayRequests.add(request)
                        } else {
                            val resultCallback = Network.sync(Request(request.url, Request.MethodType.GET))
                            val result = resultCallback.content
                            val message = resultCallback.result.message

                            // A null or empty body counts as a failure and is never cached.
                            if (resultCallback.result.isSuccess && result != null && result.isNotEmpty()) {
                                loader.writeCache(request.url, result)
                                request.listener?.also { editListener ->
                                    request.handler.post {
                                        Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${request.url}")
                                        editListener.onLoadingComplete(request.url, result)
                                    }
                                }
                            } else {
                                request.listener?.also { editListener ->
                                    request.handler.post {
                                        Logger.w("[HiveResourceWorker]($hashCode) onLoadingFailed: ${message}, url: ${request.url}")
                                        editListener.onLoadingFailed(request.url, message)
                                    }
                                }
                            }
                        }
                    }
                }

                // Re-offered only after the loop, so they wait for a later drain instead of this
                // one.
                for (element in delayRequests) {
                    loader.offerTaskQueue(element)
                }

                // Cleared before the recheck below so the recursive work() can win its
                // compareAndSet.
                isIdle.set(true)
                Logger.d("[HiveResourceWorker]($hashCode) worker state: idle")

                // A request queued while the drain was finishing would otherwise wait for the
                // next work() call.
                if (loader.peekTaskQueue() != null && !loader.isDelayed()) {
                    work()
                }
            }
        }
    }
}
