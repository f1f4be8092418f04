/*
 * Starts an IapV4 purchase by sending currency, market_pid, market_uid, market_uid_token,
 * iap_payload and is_sandbox, added after the shared keys, to UrlManager.IapV4.initPurchase.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class InitPurchase : IapV4() {
    lateinit var response: InitPurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_market_uid)
        jsonBody.put(HiveKeys.KEY_market_uid_token)
        jsonBody.put(HiveKeys.KEY_iap_payload)
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.initPurchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Parses the reply as an InitPurchaseResponse, whose notice fields let a caller show a
        // dialog when isShowDialog is true.
        response = InitPurchaseResponse(coreResponse)
    }

    class InitPurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
