/*
 * Declares the internal contract of the SDK core: suspend operations for logging, attribution,
 * event tracking, deeplinks, seeds, device info, scheduling and flushing, plus non-suspending
 * calls for user setup, push tokens, conditional callbacks, reset and stop, and read-only enabled
 * state and SDK version.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Seed
import co.ab180.airbridge.internal.network.model.EventType

internal interface AirbridgeCore {
    suspend fun log(
        priority: Int,
        tag: String,
        message: String?,
        t: Throwable?
    )

    /**
     * Callers that omit the long-polling time pass 0.
     */
    suspend fun getAttributionResult(longPollingTimeInMillis: Int = 0)
    /**
     * Callers that omit the timestamp get the current wall-clock time in milliseconds.
     */
    suspend fun updateEventTransmitIntervalTimestamp(timeMillis: Long = System.currentTimeMillis())
    suspend fun setSeed(seed: Seed?)
    suspend fun trackEvent(
        eventType: EventType,
        dataString: String
    )

    suspend fun handleDeeplink(dataString: String)
    suspend fun start()
    fun setUser(
        id: String,
        email: String,
        phone: String?,
        alias: Map<String, String>?,
        attrs: Map<String, Any>?
    )
    fun registerPushToken(
        token: String,
        onPrepare: (() -> Unit)? = null
    )
    fun deliverCallbackWhen(
        predicate: () -> Boolean,
        deliverCallback: (Any?) -> Unit
    )
    suspend fun scheduleDelay(timeInMillis: Long)
    suspend fun getDeviceInfo()
    val sdkVersion: String?
    suspend fun scheduleTransmit(timeInMillis: Long)
    suspend fun flush()
    fun reset()
    suspend fun fetchAttributionState()
    val isEnabled: Boolean
    fun stop()
}
