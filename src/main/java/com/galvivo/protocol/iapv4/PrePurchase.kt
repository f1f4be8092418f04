/*
 * Describes the pre-purchase call, which sends price, currency, market product id and request-time
 * keys but, unlike Purchase and PostPurchase, no receipt. The URL is set before the base class
 * builds the request, and response exists only after toResponse has run.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PrePurchase : IapV4() {

    lateinit var response: PrePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.prePurchase

        return super.toCoreRequest()
    }

    class PrePurchaseResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = PrePurchaseResponse(coreResponse)
    }
}
