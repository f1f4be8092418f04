/*
 * Fans out network Responses to registered listeners on a background thread. Initializing the
 * object installs notify as Network's observer. notify drops a response when no listener is
 * attached or the request opts out. Otherwise it posts one task to a lazily started daemon
 * HandlerThread, which calls each listener in turn and logs and skips any that throw.
 */
package com.galvivo.core

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Network Response를 받기 위한 observer
 */
internal object NetworkObserver {
    /**
     * The same lambda instance is stored only once, so a second attach returns false. notify
     * iterates over a snapshot, so attach or detach during dispatch doesn't disturb the loop.
     */
    private val observers = CopyOnWriteArraySet<(Response) -> Unit>()
    private val observerThread: HandlerThread by lazy {
        HandlerThread("networkObserverThread").apply {
            isDaemon = true
            start()
        }
    }

    init {
        Network.observer = { response ->
            notify(response)
        }
    }

    private fun notify(response: Response) {
        if (observers.isEmpty()
            || !response.request.sendObserver) return

        val handler = Handler(observerThread.looper)
        handler.post {
            runCatching {
                observers.forEach { observer ->
                    runCatching {
                        observer.invoke(response)
                    }.onFailure { e ->
                        Logger.w("NetworkObserver observer invoke failed: $e")
                    }
                }
            }.onFailure { e ->
                Logger.w("NetworkObserver notify failed: $e")
            }
        }
    }

    fun attach(observer: (Response) -> Unit): Boolean = observers.add(observer)

    fun detach(observer: (Response) -> Unit): Boolean = observers.remove(observer)
}
