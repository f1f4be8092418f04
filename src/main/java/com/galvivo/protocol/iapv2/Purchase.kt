/*
 * Sends receipt, product, price and purchase-status keys to the IapV2 purchase endpoint, on top of
 * the shared keys from IapV2's init, which runs first.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Purchase : IapV2() {
    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: PurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_receipt)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_market_purchase_status)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_additionalinfo)
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }

    override fun toCoreRequest(): Request {
        // Must be set before super.toCoreRequest, which writes the body and returns this request.
        coreRequest.url = UrlManager.IapV2.purchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }

    class PurchaseResponse(coreResponse: Response) : IapV2Response(coreResponse)
}
