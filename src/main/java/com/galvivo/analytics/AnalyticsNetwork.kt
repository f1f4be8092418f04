/*
 * Builds a fixed-layout little-endian binary body from timing values, account ids, session, server
 * id and country, and posts it on a new thread to the ActiveCcu URL. If that post fails or returns
 * a status of 300 or above, the same CcuRequest is pointed at the StandByCcu URL with an
 * X-Ccu-Active-Status header and a rebuilt body, and that second response is passed on. The
 * callback gets exactly one response, on the worker thread.
 */
package com.galvivo.analytics

import com.galvivo.core.Configuration
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AnalyticsNetwork {
    fun concurrent(
        activeTime: Long,
        playTime: Long,
        playOutTime: Long,
        prevLatency: Long,
        callback: (response: Response) -> Unit
    ) {
        val request = CcuRequest(activeTime, playTime, playOutTime, prevLatency)
        Thread {
            Network.sync(request.request).also { response ->
                val callStandbyCcu: Boolean
                // The reason becomes the standby header: "timeout" for a timeout failure,
                // otherwise the failure message cut to at most 255 characters, or the HTTP status
                // as text.
                val standbyCcuQueryActiveCcuResult: String =
                    if (response.isFailure) {
                        callStandbyCcu = true
                        if (response.result.code == Result.Code.Timeout) "timeout"
                        else response.result.message.let { if (it.length > 255) it.substring(0, 255) else it }
                    } else {
                        // Integer division groups statuses by hundreds: 204 gives 2 and counts as
                        // success, while 302 gives 3 and 503 gives 5, both going to standby with
                        // header "302" or "503".
                        response.httpStatusCode.div(100).let {
                            if (it < 3) {
                                callStandbyCcu = false
                                ""
                            } else {
                                callStandbyCcu = true
                                response.httpStatusCode.toString()
                            }
                        }
                    }

                if (callStandbyCcu) {
                    request.request.header.put("X-Ccu-Active-Status", standbyCcuQueryActiveCcuResult)
                    request.request.url = UrlManager.StandByCcu.ccu
                    // The standby slot carries the current timestamp instead of the 0 written at
                    // construction; reloadBody must be true because the request still holds the
                    // earlier array.
                    request.setBodyData(HiveTime.hiveTimeTimestamp.time, prevLatency, true)
                    callback.invoke(Network.sync(request.request))
                } else callback.invoke(response)
            }
        }.start()
    }

    class CcuRequest(
        var activeTime: Long,
        var playTime: Long,
        var playOutTime: Long,
        var prevLatencyTime: Long
    ) {
        val request: Request = Request()

        /**
         * Seconds from the millisecond clock; timestampMillis below keeps milliseconds. These
         * values are read once, so both sends share them.
         */
        val dateTime = HiveTime.hiveTime.time / 1000
        val account = HiveLifecycle.account
        val appIndex = Configuration.appindex
        val serverId = Configuration.serverId
        var serverIdSize = serverId.toByteArray().size
        var prevLatency = prevLatencyTime
        val timestampMillis = HiveTime.hiveTimeTimestamp.time
        /**
         * A null uid is sent as 0.
         */
        val uid = account.uid?.toLong() ?: 0L

        /**
         * UNKNOWN is written as two spaces so the country field still fills its two bytes.
         */
        val hiveCountry =
            if (Configuration.hiveCountry == "UNKNOWN") "  " else Configuration.hiveCountry
        // Replaced by setBodyData in init
        var byteBuffer: ByteBuffer = ByteBuffer.allocate(0)
        // 12 longs, the server id length byte, the server id and a 2-byte country code
        var bodyByteLength = serverIdSize + 99

        init {
            // Runs after every property initializer above, so bodyByteLength and the captured
            // values are ready; this first body leaves the standby timestamp at 0.
            setBodyData(0, prevLatency, false)

            request.url = UrlManager.ActiveCcu.ccu
            request.method = Request.MethodType.POST
            request.contentType = Request.ContentType.OCTET_STREAM
            request.header.put(
                "Content-Length",
                bodyByteLength.toString()
            )
            request.body = byteBuffer.array()
            request.connectTimeoutSeconds = 15
            request.readTimeoutSeconds = 15
            request.sendObserver = false
            request.printNetworkLog = false
        }

        fun setBodyData(
            timestampMillisStandby: Long,
            preLatency: Long,
            reloadBody: Boolean
        ) {
            // If a write fails, for example by overflowing this size, the warning is logged and
            // the partly filled buffer is still used.
            val buffer = ByteBuffer.allocate(bodyByteLength)
            buffer.runCatching {
                order(ByteOrder.LITTLE_ENDIAN)
                putLong(dateTime)
                putLong(appIndex.toLong())
                putLong(account.vid?.toLong() ?: 0)
                putLong(account.did?.toLong() ?: 0)
                putLong(Configuration.sessionId)
                putLong(playTime)
                put(serverIdSize.toByte())
                // An empty server id writes nothing, matching its size byte of 0.
                if (serverId.isNotBlank()) put(serverId.toByteArray())
                putLong(playOutTime)
                putLong(preLatency)
                putLong(timestampMillis)
                putLong(timestampMillisStandby)
                putLong(uid)
                putLong(activeTime)
                put(hiveCountry.toByteArray())
            }.onFailure {
                Logger.w("[AnalyticsNetwork] CCURequest body configuration failed.\n${it.message}")
            }
            byteBuffer = buffer
            // init assigns the body itself after this call, so only the standby path reloads it.
            if(reloadBody) request.body = byteBuffer.array()
        }
    }
}
