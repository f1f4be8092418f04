/*
 * Sends pid, price and currency to the IapV2 purchase-check endpoint and wraps the reply in a
 * PurchaseCheckResponse, whose isSuccess is true for any result of zero or more.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PurchaseCheck : IapV2() {
    lateinit var response: PurchaseCheckResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.purchaseCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The base toResponse does nothing; the response field is then built from the same core
        // response.
        super.toResponse(coreResponse)
        response = PurchaseCheckResponse(coreResponse)
    }

    class PurchaseCheckResponse(coreResponse: Response) : IapV2Response(coreResponse)
}
