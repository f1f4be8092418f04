/*
 * Fetches the more-games prompt: a URL plus the message and three button labels shown with it. The
 * URL is set before the base builds the request, and the reply is parsed into MoreGamesResponse
 * once the base has processed it.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class MoreGames  :  PromotionV2() {
    /**
     * Set in toResponse; reading it before then throws.
     */
    lateinit var response: MoreGamesResponse
        private set
    override fun toCoreRequest(): Request {
        // 이 안에서 jsonBody에 특별히 담아야 할 것이 없다면, PromotionV2에 구현되어있는 대로 반환한다.
        coreRequest.url = UrlManager.PromotionV2.moreGames
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MoreGamesResponse(coreResponse)
    }

    class MoreGamesResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {

        /**
         * These keys must stay declared above init, since Kotlin runs initializers in order and
         * init reads them; the empty-string defaults below likewise must precede init, or they
         * would overwrite the parsed values.
         */
        val keyMore = "more"
        val keyClose = "close"
        val keyCancel = "cancel"

        var url = ""
        var labelMsg = ""
        var labelMore = ""
        var labelClose = ""
        var labelCancel = ""

        init {
            // success 일때만, contentJsonObject 또는 원래 response를 가지고 파싱하면 됩니다.
            if (isSuccess) {
                try {
                    url = contentJSONObject.optString("url")
                    val labelObject: JSONObject? = contentJSONObject.optJSONObject("label")
                    // Fallbacks like "Exit?" apply only when "label" exists but lacks a key; with
                    // no "label" at all, every label stays an empty string.
                    if (labelObject != null) {
                        labelMsg = labelObject.optString("msg", "Exit?")
                        labelMore = labelObject.optString(keyMore, "more")
                        labelClose = labelObject.optString(keyClose, "close")
                        labelCancel = labelObject.optString(keyCancel, "cancel")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }

            }
        }

    }
}
