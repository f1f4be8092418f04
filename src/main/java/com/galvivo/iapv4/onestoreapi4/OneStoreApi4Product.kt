/*
 * Wraps a product from the older store SDK's Response as a MarketProduct, setting id, price, title
 * and description at construction with a fixed KRW currency. toJSONObject rebuilds a small JSON
 * from five product fields, writing 0 when price is null.
 */
package com.galvivo.iapv4.onestoreapi4

import com.galvivo.iapv4.MarketProduct
import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

class OneStoreApi4Product : MarketProduct {
    val product: Response.Product

    constructor(product: com.skplanet.dodo.pdu.Response.Product) {
        this.product = product
        this.marketPid = this.product.id
        this.marketCurrency = "KRW"
        this.marketPrice = this.product.price.toDouble()
        this.marketTitle = this.product.name
        // The name fills both title and description.
        this.marketDescription = this.product.name
    }

    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("id", product.id)
            put("name", product.name)
            put("type", product.type)
            put("kind", product.kind)
            put("price", product.price ?: 0)
        }
    }

    override fun toString(): String {
        return "OneStoreProduct Info : \n" + product
    }
}
