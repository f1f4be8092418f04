/*
 * Wraps a store SDK ProductDetail as a MarketProduct, copying id, currency, price and title once
 * at construction; both JSON output and text come from the detail's original JSON.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.ProductDetail
import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

class OneStoreProduct : MarketProduct {
    val productDetail: ProductDetail
    constructor(productDetail: ProductDetail) {
        this.productDetail = productDetail
        this.marketPid = this.productDetail.productId
        this.marketCurrency = this.productDetail.priceCurrencyCode
        // The micros string becomes whole units: "1100000000" gives 1100.0, and a non-numeric
        // string gives 0.0.
        this.marketPrice = this.productDetail.priceAmountMicros.toDoubleOrNull()?.let { it / 1000000.0 } ?: 0.0
        this.marketTitle = this.productDetail.title
    }

    override fun toJSONObject(): JSONObject {
        return JSONObject(productDetail.originalJson)
    }

    override fun toString(): String {
        // A parse failure leaves s null, so the text ends in "null" instead of throwing.
        val s = runCatching { JSONObject(productDetail.originalJson).toString(4) }.getOrNull()
        return "OneStoreProduct Info\n${s}"
    }
}
