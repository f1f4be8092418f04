/*
 * Requests the IapV2 shop endpoint with location_code and market_product_list added after the
 * shared keys, and stores the parsed reply as a ShopResponse.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Shop : IapV2() {
    lateinit var response: ShopResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_location_code)
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.shop
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Until this runs, response is uninitialized and reading it throws.
        response = ShopResponse(coreResponse)
    }

    class ShopResponse(coreResponse: Response) : IapV2Response(coreResponse)
}
