/*
 * Adapts a Play Billing ProductDetails, or just a product id, into a MarketProduct. Each
 * constructor fills the store-specific fields first and then copies them into the shared market
 * fields. toJSONObject starts from the raw store JSON recovered from the string form of
 * productDetails and lays the normalized fields over it, so both views end up in one object.
 */
package com.galvivo.iapv4.google

import com.android.billingclient.api.ProductDetails
import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

class PlayStoreProduct : MarketProduct {

    var productId: String
        internal set
    var type: String
        internal set
    var price: String
        internal set
    var priceAmountMicros: Long
        internal set
    var priceCurrencyCode: String
        internal set
    var title: String
        internal set
    var description: String
        internal set
    var productDetails: ProductDetails? = null
        internal set

    /**
     * Placeholder for an id with no store details: every other field is empty or zero and
     * productDetails stays null, so marketPrice is 0.0.
     */
    constructor(product_id: String) : super() {
        this.productId = product_id
        this.type = ""
        this.price = ""
        this.priceAmountMicros = 0L
        this.priceCurrencyCode = ""
        this.title = ""
        this.description = ""

        marketPid = product_id
        marketCurrency = this.priceCurrencyCode
        marketPrice = this.priceAmountMicros.toDouble()
        marketTitle = this.title
        marketDescription = this.description
    }

    constructor(details: ProductDetails) : super() {
        this.productDetails = details
        this.productId = details.productId
        this.type = details.productType
        // Any type other than "subs" is read from the one-time offer, and a missing offer leaves
        // empty strings and 0 micros.
        if (details.productType != "subs") {
            val offer = details.oneTimePurchaseOfferDetails
            this.price = offer?.formattedPrice ?: ""
            this.priceAmountMicros = offer?.priceAmountMicros ?: 0L
            this.priceCurrencyCode = offer?.priceCurrencyCode ?: ""
        } else {
            // 구독 상품은 첫 번째 offer 의 첫 번째 pricing phase 가격을 사용
            val phase = details.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
            this.price = phase?.formattedPrice ?: ""
            this.priceAmountMicros = phase?.priceAmountMicros ?: 0L
            this.priceCurrencyCode = phase?.priceCurrencyCode ?: ""
        }
        this.title = details.name
        this.description = details.description

        marketPid = this.productId
        marketCurrency = this.priceCurrencyCode
        // Micros are millionths of the currency unit, for example 1_990_000 becomes 1.99.
        marketPrice = this.priceAmountMicros / 1_000_000.0
        marketTitle = this.title
        marketDescription = this.description
    }

    /**
     * Cuts the text between "ProductDetails{jsonString='" and "', parsedJson=" out of toString();
     * with null details neither delimiter is found and "null" comes back unchanged.
     */
    private fun getOriginalMarketJson(): String {
        return productDetails.toString()
            .substringAfter("ProductDetails{jsonString='").substringBefore("', parsedJson=")
    }
    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        // Unparseable text such as "null" gives an empty object, and the puts below then overwrite
        // or add the normalized keys.
        return try {
            JSONObject(getOriginalMarketJson())
        } catch (t: Throwable) {
            JSONObject()
        }.also {
            it.put("product_id", productId)
            it.put("type", type)
            it.put("price", price)
            it.put("price_amount_micros", priceAmountMicros)
            it.put("price_currency_code", priceCurrencyCode)
            it.put("title", title)
            it.put("description", description)
        }
    }

    override fun toString(): String {
        return StringBuilder().let {
            it.append("PlayStoreProduct Info\n product_id"); it.append(": "); it.append(productId)
            it.append("\n type"); it.append(": "); it.append(type)
            it.append("\n price"); it.append(": "); it.append(price)
            it.append("\n price_amount_micros"); it.append(": "); it.append(priceAmountMicros)
            it.append("\n price_currency_code"); it.append(": "); it.append(priceCurrencyCode)
            it.append("\n title"); it.append(": "); it.append(title)
            // Prints null for a product built from an id only.
            it.append("\n name"); it.append(": "); it.append(productDetails?.name)
            it.append("\n description"); it.append(": "); it.append(description)
            it.append("\n productDetails: "); it.append(getOriginalMarketJson())

            it.toString()
        }
    }
}
