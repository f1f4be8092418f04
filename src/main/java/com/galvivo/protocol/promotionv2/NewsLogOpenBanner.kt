/*
 * Logs a banner open: sets the endpoint URL before the base builds the request and, once the base
 * has processed the reply, wraps it in a response with no fields of its own.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class NewsLogOpenBanner : PromotionV2() {

    /**
     * Assigned in toResponse; reading it earlier throws.
     */
    lateinit var response: NewsLogOpenBannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogOpenBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogOpenBannerResponse(coreResponse)
    }

    class NewsLogOpenBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
