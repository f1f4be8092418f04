/*
 * Fans out network responses to attached callbacks on a lazily started daemon thread. This only
 * happens for responses whose request sets sendObserver. Each callback runs in turn, and a failure
 * in one is logged as a warning without stopping the others.
 */
package com.prilerex.hivecore

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CopyOnWriteArraySet

object NetworkObserver {

    private val observers = CopyOnWriteArraySet<(Response) -> Unit>()
    private val observerThread: HandlerThread by lazy {
        HandlerThread("networkObserverThread").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Runs on first access to this object, for example the first attach. Only from then on does
     * Network hand responses here.
     */
    init {
        Network.observer = { notify(it) }
    }

    private fun notify(response: Response) {
        if (observers.isNotEmpty() && response.request.sendObserver) {
            Handler(observerThread.looper).post {
                runCatching {
                    observers.forEach { observer ->
                        runCatching {
                            observer.invoke(response)
                        }.onFailure {
                            Logger.w("NetworkObserver observer invoke failed: $it")
                        }
                    }
                }.onFailure {
                    Logger.w("NetworkObserver notify failed: $it")
                }
            }
        }
    }

    /**
     * Returns false when the same lambda instance is already attached. Detaching needs that same
     * instance.
     */
    fun attach(observer: (Response) -> Unit): Boolean = observers.add(observer)

    fun detach(observer: (Response) -> Unit): Boolean = observers.remove(observer)
}
