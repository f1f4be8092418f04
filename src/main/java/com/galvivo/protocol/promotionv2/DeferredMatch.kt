/*
 * Queries the deferred-match endpoint and pulls a deeplink URL out of the reply's "result" object.
 * response exists only after toResponse, which wraps the reply once the base has handled it.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class DeferredMatch : PromotionV2() {

    lateinit var response: DeferredMatchResponse
        private set

        override fun toCoreRequest(): Request {
            coreRequest.url = UrlManager.PromotionV2.deferredMatch
            return super.toCoreRequest()
        }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeferredMatchResponse(coreResponse)
    }

    class DeferredMatchResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var deeplinkUrl: String? = null
        init
        {
            if(isSuccess)
            {
                try {
                    // A missing "result" gives null from optJSONObject and the chained call
                    // throws, which the catch turns into resultCode -1; a missing "deeplink_url"
                    // instead yields an empty string.
                    deeplinkUrl = contentJSONObject.optJSONObject("result").optString("deeplink_url")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
