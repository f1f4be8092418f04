package com.galvivo.protocol.pushv4

import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base of the push v4 requests: a JSON body with the CI fields. A 2xx answer is success; an error
 * answer carries its "reason".
 */
open class PushV4 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class PushV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var reason = ""

        init {
            try {
                if (!coreResponse.isSuccess) reason = contentJSONObject.optString("reason")
            } catch (e: Exception) {
                e.toString().protocolLog(Logger.LogType.Warning)
                reason = "[Exception] $e"
            }
        }
    }
}
