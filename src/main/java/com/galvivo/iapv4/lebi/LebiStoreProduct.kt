/*
 * Builds a store product from one JSON object string by copying its fields into typed properties,
 * then maps them onto the MarketProduct id, currency, price, title and description. toJSONObject
 * writes the same keys back, and toString lists them for logging. Missing keys fall back to empty
 * strings or zero instead of failing, so only blank or malformed text throws.
 */
package com.galvivo.iapv4.lebi

import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

class LebiStoreProduct @Throws(JSONException::class) constructor(jsonLebiStoreProductInfo: String) : MarketProduct() {

    var gameName    : String; internal set
    var lebi        : Int; internal set
    var rmb         : Double; internal set
    var usd         : Double; internal set
    var billItemId  : String; internal set
    var saleStatus  : String; internal set
    var itemName    : String; internal set
    var itemNameEn  : String; internal set
    var itemDiv    : String; internal set

    /**
     * The keys match the ones the init block reads, so passing this output's string back to the
     * constructor rebuilds a product with the same field values.
     */
    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()

        jsonObject.put("game_name", gameName)
        jsonObject.put("lebi", lebi)
        jsonObject.put("rmb", rmb)
        jsonObject.put("usd", usd)
        jsonObject.put("billitemid", billItemId)
        jsonObject.put("sale_status", saleStatus)
        jsonObject.put("item_name", itemName)
        jsonObject.put("item_name_en", itemNameEn)
        jsonObject.put("itemdiv", itemDiv)

        return jsonObject
    }

    init {
        // Empty or whitespace-only input is rejected here, before the parser sees it.
        if(jsonLebiStoreProductInfo.isBlank()) {
            throw JSONException("jsonLebiStoreProductInfo is null")
        }

        val jsonObject = JSONObject(jsonLebiStoreProductInfo)
        gameName    = jsonObject.optString("game_name")
        // optInt returns 0 when the key is missing or not numeric, so such a product ends up with
        // marketPrice 0.0.
        lebi        = jsonObject.optInt("lebi")
        rmb         = jsonObject.optDouble("rmb", 0.0)
        usd         = jsonObject.optDouble("usd", 0.0)
        billItemId  = jsonObject.optString("billitemid")
        saleStatus  = jsonObject.optString("sale_status")
        itemName    = jsonObject.optString("item_name")
        itemNameEn  = jsonObject.optString("item_name_en")
        itemDiv     = jsonObject.optString("itemdiv")

        // Initialize MarketProduct properties
        marketPid = billItemId
        marketCurrency = "LEBI"
        // The market price is the lebi amount, not rmb or usd; for example, lebi 60 gives
        // marketPrice 60.0 in currency LEBI.
        marketPrice = lebi.toDouble()
        marketTitle = itemName
        marketDescription = itemDiv
    }

    override fun toString(): String {
        val s = StringBuilder()
            .append("LebiStoreProduct Info").append("\n")
            .append(" game_name: $gameName").append("\n")
            .append(" lebi: $lebi").append("\n")
            .append(" rmb: $rmb").append("\n")
            .append(" usd: $usd").append("\n")
            .append(" billitemid: $billItemId").append("\n")
            .append(" sale_status: $saleStatus").append("\n")
            .append(" item_name: $itemName").append("\n")
            .append(" item_name_en: $itemNameEn").append("\n")
            .append(" itemdiv: $itemDiv")
            .toString()
        return s
    }
}
