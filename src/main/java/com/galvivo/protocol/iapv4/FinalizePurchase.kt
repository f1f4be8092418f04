/*
 * Sends hiveiap_receipt and is_sandbox, added after the shared IapV4 keys, to the
 * finalize-purchase endpoint and keeps the reply as a FinalizePurchaseResponse, which succeeds
 * only when result is exactly 0.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class FinalizePurchase : IapV4() {
    lateinit var response: FinalizePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.finalizePurchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FinalizePurchaseResponse(coreResponse)
    }

    class FinalizePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
