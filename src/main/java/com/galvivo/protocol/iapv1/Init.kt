/*
 * Builds the IAP v1 init request. It adds the market, uid, did, hive_country and api_ver fields
 * after the common IapV1 fields, and sets the init URL before IapV1 serializes the body.
 * toResponse wraps the reply in InitResponse, whose isSuccess is true for any result of 0 or more.
 */
package com.galvivo.protocol.iapv1

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Init : IapV1() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: InitResponse
        private set

    class InitResponse(coreResponse: Response) :
        IapV1Response(coreResponse) {

    }

    init {
        jsonBody!!.put(HiveKeys.KEY_market)
        jsonBody!!.put(HiveKeys.KEY_uid)
        jsonBody!!.put(HiveKeys.KEY_did)
        jsonBody!!.put(HiveKeys.KEY_hive_country)
        jsonBody!!.put(HiveKeys.KEY_api_ver)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.init
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }
}
