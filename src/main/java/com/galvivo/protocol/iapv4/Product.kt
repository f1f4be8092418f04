/*
 * Asks for product data by sending the market product list key. toCoreRequest sets the product URL
 * before the base class builds the request, and toResponse parses through the base class before
 * storing a ProductResponse.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Product : IapV4() {

    /**
     * Reading this before toResponse runs throws, because it is lateinit.
     */
    lateinit var response: ProductResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.product

        return super.toCoreRequest()
    }

    class ProductResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = ProductResponse(coreResponse)
    }
}
