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
        // The endpoint is set before delegating, so the returned request targets review logging.
        coreRequest.url = UrlManager.Mercury.reviewLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // Until this runs, reading response throws UninitializedPropertyAccessException.
        super.toResponse(coreResponse)
        this.response = ReviewLoggingResponse(coreResponse)
    }

    class ReviewLoggingResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    init {
        put(jsonBody, HiveKeys.KEY_mq_appid)
        put(jsonBody, HiveKeys.KEY_mq_did)
        put(jsonBody, HiveKeys.KEY_mq_mac)
        put(jsonBody, HiveKeys.KEY_mq_vid)
        put(jsonBody, HiveKeys.KEY_mq_uid)
        put(jsonBody, HiveKeys.KEY_mq_lan)
        put(jsonBody, HiveKeys.KEY_mq_con)
        put(jsonBody, HiveKeys.KEY_mq_devicetype)
        put(jsonBody, HiveKeys.KEY_mq_appver)
        put(jsonBody, HiveKeys.KEY_mq_appvercode)
        put(jsonBody, HiveKeys.KEY_mq_osver)
        put(jsonBody, HiveKeys.KEY_mq_libver)
        /**
         * This sends the same fields as Review, except the button type takes the place of
         * orientation.
         */
        put(jsonBody, HiveKeys.KEY_mq_buttontype)
    }
}
