/*
 * Requests the notice banner list and parses the reply. The caller takes a core request from
 * toCoreRequest, which sets the banner-list URL and serializes jsonBody as UTF-8 before deferring
 * to the base class. When the reply arrives, toResponse runs the base handling first and then
 * builds BannerListResponse, whose init reads the banner array, count, result code and message.
 * The response property stays uninitialized until toResponse has run, so reading it earlier
 * throws.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import kotlin.text.Charsets

/**
 * 공지 배너 리스트 API
 */
class BannerList : ProtocolRequest() {
    lateinit var response: BannerListResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.bannerList
        // This class adds no keys to jsonBody itself, so the bytes sent are whatever the inherited
        // jsonBody holds at this point.
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerListResponse(coreResponse)
    }

    class BannerListResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var bannerList: JSONArray? = null
        var count = -1
        var resultCode = -1
        var resultMessage = ""

        /**
         * Success comes from result_code in the body, not from the transport status: 200 is
         * success, and the -1 default makes any unparsed or failed reply read as false.
         */
        override val isSuccess: Boolean
            get() = resultCode == 200

        init {
            try {
                // Fields are parsed only for a successful transport response. Otherwise the
                // defaults stay, so isSuccess is false.
                if (coreResponse.isSuccess) {
                    // getJSONArray and getInt throw when a key is missing or has the wrong type,
                    // which lands in the catch; result_message uses optString, so its absence does
                    // not fail the parse.
                    bannerList = contentJSONObject.getJSONArray("banner")
                    count = contentJSONObject.getInt("count")
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // A failure partway can leave earlier fields set, so all four are reset to their
                // defaults, and resultMessage keeps the exception text.
                bannerList = null
                count = -1
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }
    }
}
