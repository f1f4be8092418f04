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
        getCoreRequest().sendObserver = false
        getCoreRequest().printNetworkLog = false
        getCoreRequest().contentType = Request.ContentType.JSON

        getCoreRequest().header["Accept-Encoding"] = Request.ContentType.GZIP.value
        getCoreRequest().header["Content-Encoding"] = Request.ContentType.GZIP.value

        getJsonBody().putCI()

        kotlin.runCatching {
            Crypto.gzip(getJsonBody().toString())
        }.onSuccess {
            getCoreRequest().body = it
        }.onFailure {
            Logger.w("HiveProtocol", "[HiveProtocol - Analytics] gzip is failed.\nThrowable: ${it.message}")
        }

        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse:Response) {}

    open class AnalyticsResponse(coreResponse:Response):ProtocolResponse(coreResponse) {

        var success = false

        var message:String? = null

        override fun isSuccess():Boolean = success

        init {
            try {
                when {
                    coreResponse.isSuccess -> {
                        success = getContentJSONObject().optBoolean("success", false)
                        message = getContentJSONObject().opt("message") as? String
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
