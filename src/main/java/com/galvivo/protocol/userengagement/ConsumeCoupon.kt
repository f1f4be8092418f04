/*
 * Builds a JSON request for the coupon-consuming URL and wraps the reply in a response whose
 * success comes from the parent's parsing of code.
 */
package com.galvivo.protocol.userengagement

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class ConsumeCoupon(): UserEngagement() {

    lateinit var response: ConsumeCouponResponse
        private set

    /**
     * The URL and content type are set before super.toCoreRequest(), which writes the JSON body.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.UserEngagement.consumeCoupon
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConsumeCouponResponse(coreResponse)
    }

    class ConsumeCouponResponse(coreResponse: Response): UserEngagementResponse(coreResponse) {

    }
}
