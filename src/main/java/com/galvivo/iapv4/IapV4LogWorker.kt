/*
 * Uploads queued purchase logs on a background thread, one pass at a time. work starts a thread
 * only when the worker is idle. sendLog polls each entry from IapV4LogSender and posts it,
 * counting the entry as sent only when IapV4Network.sendAnalyticsRevenue returns true; failed
 * entries are collected and re-queued at the end.
 */
package com.galvivo.iapv4

import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject
import java.util.ArrayList

internal class IapV4LogWorker {
    private var isIdle = true
    private val hashCode: Int = this.hashCode()

    @Synchronized
    fun work() {
        if (!isIdle) {
            LoggerImpl.d("[IAPV4LogWorker]($hashCode) is working")
            return
        }
        LoggerImpl.d("[IAPV4LogWorker]($hashCode) work!")
        isIdle = false

        Thread { sendLog(this) }.start()
    }

    companion object {
        private fun sendLog(worker: IapV4LogWorker) {
            val failureTaskQueue = ArrayList<IapV4LogRequestData>()
            val sender = IapV4LogSender
            do {
            while (sender.peek() != null) {
                sender.poll()?.run {
                    val request = Request(this.url, this.originalJson.toByteArray())
                    val response = Network.sync(request)

                    val success = try {
                        // Missing content, unparsable JSON or a missing result field all count as
                        // failure; a missing detail_code becomes -1.
                        val result = JSONObject(String(response.content ?: throw Exception("")))
                        val resultCode = result.getInt("result")
                        val hiveIapInfo = result.optJSONObject("hiveiap_info")
                        val marketResultCode = hiveIapInfo?.optInt("detail_code", -1) ?: -1

                        val analyticsSuccess = IapV4Network.sendAnalyticsRevenue(resultCode, marketResultCode, this.analyticsRevenue)
                        analyticsSuccess
                    } catch (e: Exception) {
                        false
                    }

                    if (!success) {
                        failureTaskQueue.add(this)
                    }
                }
            }
            } while (!synchronized(worker) {
                val drained = sender.peek() == null
                if (drained) worker.isIdle = true
                drained
            })
            if (failureTaskQueue.isNotEmpty()) {
                sender.offer(failureTaskQueue)
            }
        }
    }
}
