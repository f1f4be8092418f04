/*
 * Sends just the uid and hash keys to UrlManager.Mercury.checkUid and wraps the reply in
 * CheckUidResponse. That class adds nothing to MercuryResponse, so success means the JSON error
 * field is 0.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class CheckUid : Mercury() {

    // internal methods
    override fun toCoreRequest(): Request {
        // Set before super so Mercury serializes the body for this endpoint.
        this.coreRequest.url = UrlManager.Mercury.checkUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = CheckUidResponse(coreResponse)
    }


    // init block
    /**
     * initializing CheckUid request
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_uid)
        this.jsonBody.put(HiveKeys.KEY_hash)
    }

    // nested class
    class CheckUidResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)


    // public properties
    lateinit var response: CheckUidResponse
        /**
         * Filled only by toResponse, so reading it before then throws.
         */
        private set
}
