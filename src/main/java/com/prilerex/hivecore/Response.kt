/*
 * Holds the outcome of a request: status code, headers, content, the Request it came from and its
 * Result. It also carries latency and network-type fields for logging. Success is taken from
 * result, and the first assignment to logContent writes the whole response to the protocol log.
 */
package com.prilerex.hivecore

import org.json.JSONObject

open class Response constructor(
    var httpStatusCode: Int = 0,
    var header: Map<String, String> = mutableMapOf(),
    var content: ByteArray? = null,
    var request: Request,
    var result: Result
) {
    /**
     * Copies the five constructor values by reference, so header, content and request are shared
     * with the source. logContent and the latency fields start at their defaults.
     */
    constructor(
        response: Response
    ) : this(
        response.httpStatusCode, response.header, response.content, response.request, response.result
    )

    open fun isSuccess(): Boolean {
        return result.isSuccess
    }

    /**
     * Defined through isSuccess, so a subclass that overrides only isSuccess changes both results.
     */
    open fun isFailure(): Boolean {
        return !isSuccess()
    }

    private var isPrintedLogContent = false
    var logContent: String? = null
        get() {
            return field.takeIf { !it.isNullOrBlank() } ?: content?.let {
                try {
                    JSONObject(String(it)).toString(4)
                } catch (e: Exception) {
                    String(it)
                }
            }
        }
        set(value) {
            field = value
            // toString reads logContent through its getter, so the logged text already includes
            // the value just set.
            if(!isPrintedLogContent) {// print the response log only once
                Logger.protocolLog(this.toString())
                isPrintedLogContent = true
            }
        }
    /**
     * All three latencies stay -1 until assigned.
     */
    var connectLatency: Long = -1
    var transportLatency: Long = -1
    var responseLatency: Long = -1
    var networkType: String = "unknown" // 전송시 이용한 네트워크 타입 로깅

    override fun toString(): String {
        return "\n\n" +
                "  [Response] : \n" +
                "url = ${request.url}\n" +
                "result = $result\n" +
                "httpStatusCode = $httpStatusCode\n" +
                "header = $header\n" +
                "human readable content = \n$logContent\n"
    }
}
