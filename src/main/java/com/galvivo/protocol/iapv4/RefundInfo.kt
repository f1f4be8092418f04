/*
 * Fetches refund guidance for a user by sending app, user and language keys. RefundInfoResponse
 * reads the guide text, a customer-site link and the raw refund list from a successful reply, and
 * leaves them empty or null otherwise.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class RefundInfo : IapV4() {

    lateinit var response: RefundInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.refundInfo

        return super.toCoreRequest()
    }

    class RefundInfoResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
        var guideTitle = ""
        var guideContent = ""
        var customerSite = ""
        /**
         * Null when the call failed, or when refund_list is absent or is not an array, so callers
         * must check it before use.
         */
        var refundList: JSONArray? = null

        init {
            if (this.isSuccess) {
                try {
                    guideTitle = contentJSONObject.optString("guide_title")
                    guideContent = contentJSONObject.optString("guide_content")
                    // Reads customer_site.mobile, so {"customer_site":{"mobile":"x"}} gives x, and
                    // a missing customer_site gives an empty string.
                    customerSite = contentJSONObject.optJSONObject("customer_site")?.optString("mobile") ?: ""
                    refundList = contentJSONObject.optJSONArray("refund_list")

                } catch (e : Throwable) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Any parse exception marks the whole response as failed, even if some fields
                    // were already filled.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = RefundInfoResponse(coreResponse)
    }
}
