/*
 * Logs a banner click and reads a click tail and click id back from the reply. It uses strict
 * getters, so a missing field counts as a failure.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class NewsLogClickBanner : PromotionV2() {

    lateinit var response: NewsLogClickBannerResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogClickBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogClickBannerResponse(coreResponse)
    }

    class NewsLogClickBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var tail = ""
        var id: Int = 0

        init {
            if (isSuccess) {
                try {
                    // If "click_tail" is missing, both fields keep their defaults, tail "" and id
                    // 0. If only "click_id" is missing, tail is set but id stays 0. Either way
                    // resultCode becomes -1.
                    tail = contentJSONObject.getString("click_tail")
                    id = contentJSONObject.getInt("click_id")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }

            }
        }
    }
}
