/*
 * Describes the post-purchase call, which sends the receipt, price, currency, request-time and
 * purchase-vid keys. toCoreRequest sets the URL on the shared coreRequest before the base class
 * builds the request, and toResponse lets the base class parse the reply before wrapping it.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PostPurchase : IapV4() {

    /**
     * Assigned only in toResponse, so reading it before a reply arrives throws.
     */
    lateinit var response: PostPurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.postPurchase

        return super.toCoreRequest()
    }

    class PostPurchaseResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = PostPurchaseResponse(coreResponse)
    }
}
