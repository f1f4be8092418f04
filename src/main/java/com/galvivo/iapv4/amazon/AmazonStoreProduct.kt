/*
 * Adapts an Amazon Product to the shared MarketProduct type. The public constructor builds a
 * placeholder consumable from a bare id, with empty text and zero coins. The internal one copies
 * the sku, title and description from a real Product. toJSONObject serializes the wrapped Amazon
 * product, not the market fields.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.internal.model.ProductBuilder
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductType
import com.galvivo.iapv4.MarketProduct

import org.json.JSONObject

class AmazonStoreProduct : MarketProduct {

    var amazonProduct: Product
        internal set

    constructor(product_id: String) : super() {
        marketPid = product_id
        amazonProduct = ProductBuilder().setSku(product_id).setProductType(ProductType.CONSUMABLE).setPrice("").setTitle("").setDescription("").setSmallIconUrl("").setCoinsRewardAmount(0).build()
    }

    internal constructor(product: Product) : super() {
        this.amazonProduct = product

        marketPid = this.amazonProduct.sku

        // marketPrice is always 0.0 here, whatever product.price holds; the price string reaches
        // callers only through toJSONObject.
        marketPrice = 0.0

        marketTitle = product.title
        marketDescription = product.description
    }

    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("sku", amazonProduct.sku)
            put("productType", amazonProduct.productType?.name)
            put("price", amazonProduct.price)
            put("title", amazonProduct.title)
            put("description", amazonProduct.description)
            put("smallIconUrl", amazonProduct.smallIconUrl)
            // A product without a coins reward gives a null amount through the safe call.
            put("coinsReward", amazonProduct.coinsReward?.amount)
        }
    }

    override fun toString(): String {
        return "AmazonStoreProduct Info : \n$amazonProduct"
    }
}
