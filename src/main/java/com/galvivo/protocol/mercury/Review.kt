package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Review : Mercury() {
    lateinit var response: ReviewResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL is set on coreRequest before delegating, so the request the base class returns
        // goes to the review endpoint.
        coreRequest.url = UrlManager.Mercury.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // Base handling runs first. Until this line runs, response stays unset and reading it
        // throws.
        super.toResponse(coreResponse)
        this.response = ReviewResponse(coreResponse)
    }

    class ReviewResponse(coreResponse: Response) : MercuryResponse(coreResponse)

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
        put(jsonBody, HiveKeys.KEY_mq_orient)
    }
}
