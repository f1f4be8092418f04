/*
 * Defines the review request on top of Mercury. Construction puts thirteen keys into jsonBody,
 * toCoreRequest points the core request at the review URL and then hands off to Mercury, and
 * toResponse wraps the reply in a ReviewResponse. The response property holds a value only after
 * toResponse has run.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Review : Mercury() {
    /**
     * Reading this before toResponse runs throws UninitializedPropertyAccessException, and only
     * this class can assign it.
     */
    lateinit var response: ReviewResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL is set before super.toCoreRequest so that it is already on coreRequest when
        // Mercury builds the request.
        coreRequest.url = UrlManager.Mercury.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = ReviewResponse(coreResponse)
    }

    class ReviewResponse(coreResponse: Response) : MercuryResponse(coreResponse)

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
        jsonBody.put(HiveKeys.KEY_mq_orient)
    }
}
