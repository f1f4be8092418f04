/*
 * Asks the IapV2 market endpoint: adds google_service_available to the shared keys, points
 * coreRequest at UrlManager.IapV2.market before the base serializes the body, and keeps a
 * MarketResponse in response.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Market : IapV2() {
    lateinit var response: MarketResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_google_service_available)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.market
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MarketResponse(coreResponse)
    }

    class MarketResponse(coreResponse: Response) : IapV2Response(coreResponse)
}
