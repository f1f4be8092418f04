/*
 * Defines the review-logging request on top of Mercury, with the same flow as the review request.
 * Keys go into jsonBody at construction, and toCoreRequest sets the review-logging URL and then
 * delegates to Mercury. toResponse stores a ReviewLoggingResponse, which can be read only after
 * that call.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class ReviewLogging : Mercury() {
    lateinit var response: ReviewLoggingResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.reviewLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = ReviewLoggingResponse(coreResponse)
    }

    class ReviewLoggingResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    init {
        jsonBody.put(HiveKeys.KEY_mq_appid)
        jsonBody.put(HiveKeys.KEY_mq_did)
        jsonBody.put(HiveKeys.KEY_mq_mac)
        jsonBody.put(HiveKeys.KEY_mq_vid)
        jsonBody.put(HiveKeys.KEY_mq_uid)
        jsonBody.put(HiveKeys.KEY_mq_lan)
        jsonBody.put(HiveKeys.KEY_mq_con)
        jsonBody.put(HiveKeys.KEY_mq_devicetype)
        jsonBody.put(HiveKeys.KEY_mq_appver)
        jsonBody.put(HiveKeys.KEY_mq_appvercode)
        jsonBody.put(HiveKeys.KEY_mq_osver)
        jsonBody.put(HiveKeys.KEY_mq_libver)
        /**
         * The first twelve keys match the review request's in the same order, and this button-type
         * key takes the place of its orientation key.
         */
        jsonBody.put(HiveKeys.KEY_mq_buttontype)
    }
}
