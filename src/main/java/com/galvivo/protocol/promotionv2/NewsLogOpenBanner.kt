package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class NewsLogOpenBanner : PromotionV2() {

    /**
     * Assigned in toResponse; getResponse throws if called earlier.
     */
    private lateinit var response: NewsLogOpenBannerResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogOpenBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogOpenBannerResponse(coreResponse)
    }

    fun getResponse(): NewsLogOpenBannerResponse {
        return response
    }

    /**
     * No payload is parsed; callers rely only on the base result fields.
     */
    class NewsLogOpenBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
