/*
 * Parses one catalog entry's JSON object into typed fields and mirrors some of them into the
 * market fields inherited from MarketProduct. toJSONObject writes the same seven keys back, so a
 * parsed product can be serialized and parsed again with the same values. toString gives a
 * multi-line dump for logging.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.iapv4.MarketProduct
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

class FBCloudGameProduct(item: JSONObject) : MarketProduct() {
    /**
     * The setters are internal, so only code in this module can change the parsed values.
     */
    var productID: String = ""
        internal set
    var title: String = ""
        internal set
    var description: String = ""
        internal set
    var imageURI: String = ""
        internal set
    var price: String = ""
        internal set
    var priceAmount: Double = 0.0
        internal set
    var priceCurrencyCode: String = ""
        internal set

    init {
        try {
            title = item.optString("title")
            productID = item.optString("productID")
            description = item.optString("description")
            imageURI = item.optString("imageURI")
            price = item.optString("price")
            // A missing or non-numeric priceAmount becomes 0.0, and optString turns a missing key
            // into an empty string.
            priceAmount = item.optDouble("priceAmount", 0.0)
            priceCurrencyCode = item.optString("priceCurrencyCode")
        } catch (e: Exception) {
            LoggerImpl.w("Failed JSON Parsing(JSONObject to Object) in FBCloudGameProduct. e: ${e.message}")
        }
        // These assignments sit outside the try, so the market fields are still set if parsing
        // throws; they then take the defaults or the values parsed before the failure.
        marketPid = productID
        marketCurrency = priceCurrencyCode
        // marketPrice takes the numeric priceAmount, not the display string price; imageURI and
        // price are not mirrored.
        marketPrice = priceAmount
        marketTitle = title
        marketDescription = description
    }

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("title", title)
        json.put("productID", productID)
        json.put("description", description)
        json.put("imageURI", imageURI)
        json.put("price", price)
        json.put("priceAmount", priceAmount)
        json.put("priceCurrencyCode", priceCurrencyCode)
        return json
    }

    override fun toString(): String {
        return """
            
            [FBCloudGameProduct]
                title:       $title
                productID:   $productID
                description: $description
                imageURI:    $imageURI
                price:       $price
                priceAmount: $priceAmount
                priceCurrencyCode: $priceCurrencyCode
            
        """.trimIndent()
    }
}
