/*
 * Base for request types: one core Request pre-tagged with an agent header and sendObserver, plus
 * a JSON body the setters fill. Protocol calls toCoreRequest to send and toResponse to deliver the
 * result, and subclasses override both.
 */
package com.galvivo.protocol

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCheck
import org.json.JSONObject

open class ProtocolRequest {
    val coreRequest = Request().apply {
        header.put("HiveProtocol-Agent", "Hive_Protocol_v22.0.4")
        sendObserver = true
    }
    /**
     * Protected so subclass toCoreRequest overrides can read the collected parameters.
     */
    protected val jsonBody = JSONObject()

    internal fun hasParam(key: HiveKeys): Boolean {
        return jsonBody.has(key.value)
    }

    internal fun hasParam(name: String): Boolean {
        return jsonBody.has(name)
    }

    internal fun isNull(key: HiveKeys): Boolean {
        return jsonBody.isNull(key.value)
    }

    internal fun isNull(name: String): Boolean {
        return jsonBody.isNull(name)
    }

    internal fun setHeader(key: HiveKeys, value: String) {
        setHeader(key.value, value)
    }

    internal fun setHeader(name: String, value: String) {
        coreRequest.header.put(name, value)
    }

    internal fun setParam(key: HiveKeys, value: Any?) {
        jsonBody.put(key, value)
    }

    internal fun setParam(name: String, value: Any?) {
        jsonBody.putCheck(name, value)
    }

    /**
     * 子类重写以处理Response
     */
    internal open fun toResponse(coreResponse: Response) {}

    /**
     * 子类重写需要调用super.toCoreRequest()且补充设置params
     */
    internal open fun toCoreRequest(): Request {
        // Pretty-prints the body with indent 4 for logging only; any failure is ignored so it does
        // not stop the request.
        try {
            coreRequest.logBody = jsonBody.toString(4)
        } catch (e: Exception) {
        }
        return coreRequest
    }

    override fun toString(): String {
        return coreRequest.toString()
    }
}
