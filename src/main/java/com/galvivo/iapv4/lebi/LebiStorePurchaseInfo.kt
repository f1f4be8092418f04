/*
 * Parses a purchase-result JSON string into typed fields and keeps the original text, which
 * toString prints. Null, empty or whitespace-only input throws JSONException, and so does text
 * that is not a JSON object.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONException
import org.json.JSONObject

class LebiStorePurchaseInfo @Throws(JSONException::class) constructor(jsonPurchaseInfo: String?) {

    var originalJson: String
        internal set
    var uid: Long
        internal set
    var vid: Long
        internal set
    var tradeNo: Long
        internal set
    var billItemId: String
        internal set
    var gameName: String
        internal set
    var appId: String
        internal set
    var tradeMoney: Int
        internal set
    var tradeDate: String
        internal set
    var itemName: String
        internal set

    init {
        if (jsonPurchaseInfo == null || jsonPurchaseInfo.isBlank()) {
            throw JSONException("jsonPurchaseInfo is null")
        }

        // The raw text is kept so that LebiStoreReceipt can carry it unchanged.
        originalJson = jsonPurchaseInfo
        val jsonObject = JSONObject(originalJson)

        // The opt getters do not throw for absent keys. Missing numbers become 0 and missing
        // strings become empty, so a partial response still constructs.
        uid         = jsonObject.optLong("uid")
        vid         = jsonObject.optLong("vid")
        tradeNo     = jsonObject.optLong("tradeno")
        billItemId  = jsonObject.optString("billitemid")
        gameName    = jsonObject.optString("game_name")
        appId       = jsonObject.optString("appid")
        tradeMoney  = jsonObject.optInt("trademoney")
        tradeDate   = jsonObject.optString("tradedate")
        itemName    = jsonObject.optString("itemname")
    }

    override fun toString(): String {
        return "LebiStore Purchase Info: $originalJson"
    }
}
