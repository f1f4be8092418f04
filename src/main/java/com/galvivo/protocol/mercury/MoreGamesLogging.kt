/*
 * Sends the more-games logging request to UrlManager.Mercury.moreGamesLogging with the same first
 * twelve mq_ keys as MoreGames plus mq_buttontype. It wraps the reply in MoreGamesLoggingResponse,
 * which relies on MercuryResponse. Mercury.toCoreRequest sends the body as unencrypted JSON, and
 * success means error is 0.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class MoreGamesLogging : Mercury() {

    // internal methods
    override fun toCoreRequest(): Request {
        // Set before super so the Mercury serialization targets this endpoint.
        this.coreRequest.url = UrlManager.Mercury.moreGamesLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // MoreGamesLoggingResponse adds no fields, so only error and errormsg are available to
        // callers.
        this.response = MoreGamesLoggingResponse(coreResponse)
    }


    // init block
    /**
     * initializing MoreGamesLogging request
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_mq_appid)
        this.jsonBody.put(HiveKeys.KEY_mq_did)
        this.jsonBody.put(HiveKeys.KEY_mq_mac)
        this.jsonBody.put(HiveKeys.KEY_mq_vid)
        this.jsonBody.put(HiveKeys.KEY_mq_uid)
        this.jsonBody.put(HiveKeys.KEY_mq_lan)
        this.jsonBody.put(HiveKeys.KEY_mq_con)
        this.jsonBody.put(HiveKeys.KEY_mq_devicetype)
        this.jsonBody.put(HiveKeys.KEY_mq_appver)
        this.jsonBody.put(HiveKeys.KEY_mq_appvercode)
        this.jsonBody.put(HiveKeys.KEY_mq_osver)
        this.jsonBody.put(HiveKeys.KEY_mq_libver)
        // This is the only key that differs from MoreGames, which sends mq_orient in this place.
        this.jsonBody.put(HiveKeys.KEY_mq_buttontype)
    }

    // nested class
    class MoreGamesLoggingResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)


    // public properties
    lateinit var response: MoreGamesLoggingResponse
        /**
         * Assigned only by toResponse, so reading it before a reply throws.
         */
        private set
}
