/*
 * Sends an increase-count call whose body is filled at construction and whose reply adds no fields
 * beyond the base response.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class IncreaseCount : PromotionV2() {

    lateinit var response: IncreaseCountResponse
        private set

    init {
        // Runs in the constructor, so these four keys are in jsonBody before any toCoreRequest
        // call.
        jsonBody.put(HiveKeys.KEY_api_name)
        jsonBody.put(HiveKeys.KEY_app_id)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_did)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.increaseCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IncreaseCountResponse(coreResponse)
    }

    class IncreaseCountResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
