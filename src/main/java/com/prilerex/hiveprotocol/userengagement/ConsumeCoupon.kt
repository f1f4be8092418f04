package com.prilerex.hiveprotocol.userengagement

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class ConsumeCoupon(): UserEngagement() {

    lateinit var response: ConsumeCouponResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL and content type are set before calling super, because the base chain then
        // builds the body and the request.
        coreRequest.url = UrlManager.UserEngagement.consumeCoupon
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Reading response before toResponse has run throws, because it is lateinit.
        response = ConsumeCouponResponse(coreResponse)
    }

    class ConsumeCouponResponse(coreResponse: Response): UserEngagementResponse(coreResponse) {

    }
}
