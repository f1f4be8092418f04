/*
 * Builds the IAP v1 check request. It adds the google_service and last_iap fields after the common
 * IapV1 fields and sets the check URL before IapV1 serializes the body. The reply is exposed as
 * response once toResponse has run.
 */
package com.galvivo.protocol.iapv1

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Check : IapV1() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: CheckResponse
        private set

    class CheckResponse(coreResponse: Response) :
        IapV1Response(coreResponse) {

    }

    init {
        jsonBody!!.put(HiveKeys.KEY_google_service)
        jsonBody!!.put(HiveKeys.KEY_last_iap)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.check
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CheckResponse(coreResponse)
    }
}
