/*
 * Drains the loader's task queue on a coroutine. Each request is answered from the cache when
 * possible; otherwise it is fetched with a synchronous GET, and successful non-empty responses are
 * written to the cache. Results reach listeners by posting to each request's own handler. While
 * the loader reports itself delayed, uncached requests are held back and re-queued once the queue
 * is empty. An atomic idle flag lets only one drain run per worker, so work() returns at once
 * while a drain is active.
 */
package com.prilerex.hivecore.cache

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HiveResourceWorker(
    private val loader: HiveResourceLoader,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * True when no drain loop is running; the compareAndSet in work() claims it before launching.
     */
    private var isIdle: AtomicBoolean = AtomicBoolean(true)
    /**
     * Captured once to tag this worker's log lines.
     */
    private val hashCode: Int = hashCode()

    fun work() {
        if (isIdle.compareAndSet(true, false)) {
            Logger.d("[HiveResourceWorker]($hashCode) worker state: working")
            CoroutineScope(dispatcher).launch {
                val delayedList: MutableList<HiveResourceRequestData> = mutableListOf()
                while (loader.peekTaskQueue() != null) {
                    // If poll returns null after peek saw an item, the loop re-checks the queue
                    // rather than failing.
                    val requestData: HiveResourceRequestData = loader.pollTaskQueue() ?: continue
                    val cacheData: ByteArray? = loader.readCache(requestData.url)
                    if (cacheData != null) {
                        Logger.d("[HiveResourceWorker]($hashCode) cache data exist: ${requestData.url}")
                        requestData.listener?.let {
                            requestData.handler.post {
                                Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${requestData.url}")
                                it.onLoadingComplete(requestData.url, cacheData)
                            }
                        }
                    } else {
                        // The delay flag is read per request, so one pass may fetch some requests
                        // and hold back others if the flag changes midway.
                        if (loader.isDelayed) {
                            delayedList.add(requestData)
                        } else {
                            val response = Network.sync(Request(requestData.url, Request.MethodType.GET))
                            val data = response.content
                            val failMessage = response.result.message
                            // A successful result with null or empty content is still reported as
                            // a failure, carrying the result's message.
                            if (response.result.isSuccess && data != null && data.isNotEmpty()) {
                                loader.writeCache(requestData.url, data)
                                requestData.listener?.let {
                                    requestData.handler.post {
                                        Logger.d("[HiveResourceWorker]($hashCode) onLoadingComplete: ${requestData.url}")
                                        it.onLoadingComplete(requestData.url, data)
                                    }
                                }
                            } else {
                                requestData.listener?.let {
                                    requestData.handler.post {
                                        Logger.w("[HiveResourceWorker]($hashCode) onLoadingFailed: $failMessage, url: ${requestData.url}")
                                        it.onLoadingFailed(requestData.url, failMessage)
                                    }
                                }
                            }
                        }
                    }
                }
                // Held-back requests are re-queued only after the loop ends; re-queuing them
                // inside it would keep the peek true and spin on them.
                delayedList.forEach {
                    loader.offerTaskQueue(it)
                }
                isIdle.set(true)
                Logger.d("[HiveResourceWorker]($hashCode) worker state: idle")
                // A task queued after the final peek but before idle was set would otherwise wait
                // for a later work() call. Held-back items alone do not restart the loop while the
                // loader is still delayed.
                if ((delayedList.isEmpty() || !loader.isDelayed) && loader.peekTaskQueue() != null) {
                    work()
                }
            }
        }
    }
}
