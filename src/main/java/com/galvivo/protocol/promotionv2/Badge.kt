/*
 * Builds the request for the badge endpoint and turns its reply into a BadgeResponse.
 * toCoreRequest only sets the URL on the inherited coreRequest before handing off to the base.
 * toResponse lets the base handle the reply first and then wraps it.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Badge : PromotionV2() {

    /**
     * Set only in toResponse; reading response before that throws, because the property is
     * lateinit.
     */
    lateinit var response: BadgeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BadgeResponse(coreResponse)
    }

    class BadgeResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var badgeJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONArray yields null when "badge" is missing or is not an array, so
                    // callers must null-check badgeJsonArray even on success.
                    badgeJsonArray = contentJSONObject.optJSONArray("badge")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }

            }
        }
    }
}
