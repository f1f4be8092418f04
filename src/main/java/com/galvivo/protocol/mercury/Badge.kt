/*
 * Sends the badge request to UrlManager.Mercury.badge with twelve device and app keys and wraps
 * the reply in BadgeResponse. Mercury.toCoreRequest adds putCI and sends the body as plain UTF-8
 * JSON. MercuryResponse reads error and errormsg, so success means error is 0. The keys match the
 * first twelve that Init sends.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class Badge : Mercury() {

    // internal methods
    override fun toCoreRequest(): Request {
        // Set before super so the Mercury body building runs against this endpoint.
        this.coreRequest.url = UrlManager.Mercury.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // BadgeResponse adds no fields of its own, so everything comes from MercuryResponse
        // parsing.
        this.response = BadgeResponse(coreResponse)
    }


    // init block
    /**
     * initializing Badge request
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_mac)
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_uid)
        this.jsonBody.put(HiveKeys.KEY_lan)
        this.jsonBody.put(HiveKeys.KEY_con)
        this.jsonBody.put(HiveKeys.KEY_devicetype)
        this.jsonBody.put(HiveKeys.KEY_appver)
        this.jsonBody.put(HiveKeys.KEY_osver)
        this.jsonBody.put(HiveKeys.KEY_libver)
        this.jsonBody.put(HiveKeys.KEY_showtype)
    }

    // nested class
    class BadgeResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)


    // public properties
    lateinit var response: BadgeResponse
        /**
         * Assigned only in toResponse, so reading it earlier throws.
         */
        private set
}
