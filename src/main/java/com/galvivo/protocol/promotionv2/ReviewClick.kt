/*
 * Sends the promotion v2 JSON body to the reviewClick URL. toResponse keeps the answer as a
 * PromotionV2Response, which counts as success only with result_code 200.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class ReviewClick : PromotionV2() {
    lateinit var response: PromotionV2Response
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.reviewClick
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PromotionV2Response(coreResponse)
    }
}
