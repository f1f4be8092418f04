/*
 * Performs the promotion init call, sending the deeplink key, and parses the reply into display
 * settings: a count, a cutout flag, a don't-show-again period and three JSON arrays. Parsing runs
 * only on success, and only after the base has processed the reply.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class Init : PromotionV2() {

    lateinit var response: InitResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_deeplink)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var count = -1
        var useCutout = true
        // 안보기 기간을 전달한다. -1일때는 사용하지 않음.
        var dontShowAgainPeriod = -1
        var webViewInfoJsonArray: JSONArray? = null
        var imageList: JSONArray? = null
        var activateCrossPidList: JSONArray? = null


        init {
            if (isSuccess) {
                try {
                    // getInt throws when "count" is missing or not numeric; because it runs first,
                    // the catch then leaves every field at its default, e.g. useCutout true and
                    // all arrays null.
                    count = contentJSONObject.getInt("count")
                    // optBoolean returns false when "use_cutout" is absent, so the true default
                    // remains only when parsing fails or does not run.
                    useCutout = contentJSONObject.optBoolean("use_cutout")
                    webViewInfoJsonArray = contentJSONObject.optJSONArray("webview")
                    imageList = contentJSONObject.optJSONArray("image_list")
                    activateCrossPidList = contentJSONObject.optJSONArray("activate_cross_pid_list")
                    dontShowAgainPeriod = contentJSONObject.optInt("dont_show_again_period", -1)
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }

            }
        }
    }
}
