/*
 * Requests the IapV2 shop-badge endpoint, adding only location_code to the shared keys; the URL is
 * set before IapV2 serializes the body, and the reply becomes a ShopBadgeResponse.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class ShopBadge : IapV2() {
    lateinit var response: ShopBadgeResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_location_code)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.shopBadge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ShopBadgeResponse(coreResponse)
    }

    class ShopBadgeResponse(coreResponse: Response) : IapV2Response(coreResponse)
}
