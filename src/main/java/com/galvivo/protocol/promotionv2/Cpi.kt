/*
 * Sends the Cpi call, adding the putCI fields to jsonBody before the URL is set and the base
 * builds the request; the reply carries no parsed fields.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.UrlManager

class Cpi : PromotionV2() {

    lateinit var response: CpiResponse
        private set

    override fun toCoreRequest(): Request {
        this.jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.cpi
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CpiResponse(coreResponse)
    }

    class CpiResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /**
         * Success means resultCode is exactly 0, so for example 1 or -1 reads as failure.
         */
        override val isSuccess: Boolean
            get() = resultCode == 0
    }

}
