/*
 * Requests banner data and parses the reply into a count and a JSON array of banners. The URL is
 * set on coreRequest before the base builds the request, and parsing happens only after the base
 * has processed the reply.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Banner : PromotionV2() {

    /**
     * Assigned in toResponse; reading it earlier throws.
     */
    lateinit var response: BannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.banner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerResponse(coreResponse)
    }

    class BannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /**
         * Stays -1 when the reply is not a success; on success optInt returns 0 if "count" is
         * absent, so -1 means unparsed rather than empty.
         */
        var count = -1
        var bannerJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    count = contentJSONObject.optInt("count")
                    bannerJsonArray = contentJSONObject.optJSONArray("banner")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
