/*
 * Builds gzip-compressed JSON analytics requests and parses their replies. Subclasses fill
 * jsonBody and set the URL, then call toCoreRequest here, which tags the request, compresses the
 * body and passes it to the base class; AnalyticsResponse reads the outcome from the JSON reply.
 */
package com.galvivo.protocol.analytics

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Analytics : ProtocolRequest() {

    internal override fun toCoreRequest():Request {
        coreRequest.sendObserver = false
        coreRequest.printNetworkLog = false
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.header["Accept-Encoding"] = Request.ContentType.GZIP.value
        coreRequest.header["Content-Encoding"] = Request.ContentType.GZIP.value

        jsonBody.putCI()

        // If gzip throws, the error is only logged and the base request is still built.
        kotlin.runCatching {
            Crypto.gzip(jsonBody.toString())
        }.onSuccess {
            coreRequest.body = it
        }.onFailure {
            Logger.w("HiveProtocol", "[HiveProtocol - Analytics] gzip is failed.\nThrowable: ${it.message}")
        }

        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse:Response) {}

    open class AnalyticsResponse(coreResponse:Response):ProtocolResponse(coreResponse) {

        var success = false

        var message:String? = null

        override val isSuccess: Boolean get() = success

        /**
         * success and message are read only when the core response succeeded; otherwise success
         * stays false and message null, and a non-string "message" also becomes null through the
         * safe cast.
         */
        init {
            try {
                when {
                    coreResponse.isSuccess -> {
                        success = contentJSONObject.optBoolean("success", false)
                        message = contentJSONObject.opt("message") as? String
                    }
                }
            } catch(e:Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                success = false
                message = "[Exception] ${e}"
            }
        }
    }
}
