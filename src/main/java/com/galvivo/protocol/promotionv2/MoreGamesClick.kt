/*
 * Reports a click on a more-games button, placing the button-type key in jsonBody at construction.
 * It also declares OnResponse for callers that receive the finished request.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class MoreGamesClick : PromotionV2() {

    lateinit var response: MoreGamesClickResponse
        private set

    init {
        // Added in the constructor, so it is already in the body when toCoreRequest runs.
        jsonBody.put(HiveKeys.KEY_type_button)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.moreGamesClick
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MoreGamesClickResponse(coreResponse)
    }

    class MoreGamesClickResponse(coreResponse: Response) : PromotionV2Response(coreResponse)

    /**
     * The callback receives the whole request object; its parsed result is read through
     * response.
     */
    interface OnResponse {
        fun onResponse(moreGamesClick: MoreGamesClick)
    }
}
