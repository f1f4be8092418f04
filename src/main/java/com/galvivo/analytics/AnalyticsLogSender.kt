package com.galvivo.analytics

import android.os.Handler
import android.os.Looper
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.analytics.AnalyticsLog
import org.json.JSONArray

/**
 * Sends the queued analytics logs to the log server: every cycle, while ready and nothing is in
 * flight, up to sendLimit logs go out in one request. A failed request puts them back at the head
 * of the queue. The queue lives in logPersister (files under logPath while paused).
 */
internal class AnalyticsLogSender(
    logPath: String,
    private val sendLimit: Int,
    queueLimit: Int,
    private val cycleSeconds: Float,
    isDebugLog: Boolean
) {
    val logPersister = AnalyticsLogPersisterV2(logPath)

    /** Logs taken out of the queue by the request in flight. */
    @Volatile
    var currentSendingCount = 0
        private set

    @Volatile
    private var isReadyToSending = false
    private val handler = Handler(Looper.getMainLooper())
    private val cycle = object : Runnable {
        override fun run() {
            sendLogs()
            handler.postDelayed(this, (cycleSeconds * 1000).toLong())
        }
    }

    fun setIsReadyToSending(readyFlag: Boolean) {
        isReadyToSending = readyFlag
        handler.removeCallbacks(cycle)
        if (readyFlag) handler.post(cycle)
    }

    private fun sendLogs() {
        if (!isReadyToSending || currentSendingCount > 0 || logPersister.getLogCount() == 0) return
        val transaction = logPersister.getLogTransaction(sendLimit)
        currentSendingCount = transaction.logs.size
        val protocol = Protocol { AnalyticsLog() }
        protocol.setParam(HiveKeys.KEY_logBody, JSONArray(transaction.logs))
        protocol.request { log ->
            if (log.response.isSuccess) transaction.commit() else transaction.rollback()
            currentSendingCount = 0
        }
    }
}
