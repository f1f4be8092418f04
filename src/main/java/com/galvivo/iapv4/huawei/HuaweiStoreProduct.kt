/*
 * Wraps a Huawei in-app product as a MarketProduct, holding the Huawei ProductInfo and exposing it
 * through the shared market fields. There are two constructors. The id-only one creates a
 * ProductInfo carrying just the productId and sets only marketPid. The ProductInfo one also copies
 * currency, price, title and description into the market fields. toJSONObject reads every field
 * straight from huaweiProduct, and toString builds on it.
 */
package com.galvivo.iapv4.huawei

import com.galvivo.iapv4.MarketProduct
import com.huawei.hms.iap.entity.ProductInfo
import org.json.JSONObject

class HuaweiStoreProduct : MarketProduct {
    var huaweiProduct : ProductInfo
        internal set


    constructor(product_id: String) : super() {
        marketPid = product_id
        huaweiProduct = ProductInfo().also { it.productId = product_id }
    }

    override fun toJSONObject() : JSONObject {
        return JSONObject().apply {
            put("productId", huaweiProduct.productId)
            put("priceType", huaweiProduct.priceType)
            put("price", huaweiProduct.price)
            put("microsPrice", huaweiProduct.microsPrice)
            put("originalLocalPrice", huaweiProduct.originalLocalPrice)
            put("originalMicroPrice", huaweiProduct.originalMicroPrice)
            put("currency", huaweiProduct.currency)
            put("productName", huaweiProduct.productName)
            put("productDesc", huaweiProduct.productDesc)
            put("subPeriod", huaweiProduct.subPeriod)
            put("subSpecialPrice", huaweiProduct.subSpecialPrice)
            put("subSpecialPriceMicros", huaweiProduct.subSpecialPriceMicros)
            put("subSpecialPeriod", huaweiProduct.subSpecialPeriod)
            put("subSpecialPeriodCycles", huaweiProduct.subSpecialPeriodCycles)
            put("subFreeTrialPeriod", huaweiProduct.subFreeTrialPeriod)
            put("subGroupId", huaweiProduct.subGroupId)
            put("subGroupTitle", huaweiProduct.subGroupTitle)
            put("subProductLevel", huaweiProduct.subProductLevel)
        }
    }

    override fun toString(): String {
        // Pretty-prints the JSON with a four-space indent. If building or printing it throws, the
        // text falls back to the bare product id.
        val temp = try {
            this.toJSONObject().toString(4)
        } catch (e : Exception) {
            marketPid
        }

        return "HuaweiStoreProduct Info : \n $temp"
    }

    constructor(productInfo: ProductInfo) : super() {
        huaweiProduct = productInfo
        marketPid = productInfo.productId
        marketCurrency = productInfo.currency
        // microsPrice is in millionths of the currency unit, so 1990000 becomes 1.99.
        marketPrice = (productInfo.microsPrice / 1e6).toDouble()
        marketTitle = productInfo.productName
        marketDescription = productInfo.productDesc
    }
}
