package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base of the promotion v2 requests: a JSON body ({user, game, promotion}, filled by
 * PromotionNetwork) sent as UTF-8.
 */
open class PromotionV2 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    /** Success is result_code 200 in the body of a delivered answer. */
    open class PromotionV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMessage = ""

        init {
            if (coreResponse.isSuccess) {
                resultCode = contentJSONObject.optInt("result_code", -1)
                resultMessage = contentJSONObject.optString("result_message")
            }
        }

        override val isSuccess: Boolean
            get() = resultCode == 200
    }
}
