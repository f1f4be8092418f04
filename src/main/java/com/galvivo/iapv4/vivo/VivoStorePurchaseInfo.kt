/*
 * Parses a Vivo purchase JSON string into fields that only this module can set, and keeps the raw
 * text for toString.
 */
package com.galvivo.iapv4.vivo

import org.json.JSONException
import org.json.JSONObject

class VivoStorePurchaseInfo(jsonPurchaseInfo: String?) {

    var originalJson: String = ""
        internal set
    var transNo: String = ""
        internal set
    var uid: String = ""
        internal set
    var vid: String = ""
        internal set
    var productId: String = ""
        internal set
    var cpOrderNumber: String = ""
        internal set
    var productPrice: String = ""
        internal set
    var isReOrder: Boolean = false
        internal set

    init {
        // Null, empty or whitespace-only input throws JSONException here, and malformed JSON
        // throws from the JSONObject constructor below.
        if (jsonPurchaseInfo.isNullOrBlank()) throw JSONException("jsonPurchaseInfo is null")
        originalJson = jsonPurchaseInfo
        JSONObject(originalJson).run {
            // optString returns an empty string for a missing key, so absent fields stay empty
            // instead of failing. is_reorder is the only snake_case key, and it defaults to false.
            transNo = optString("transNo")
            uid = optString("uid")
            vid = optString("vid")
            productId = optString("productId")
            cpOrderNumber = optString("cpOrderNumber")
            productPrice = optString("productPrice")
            isReOrder = optBoolean("is_reorder", false)
        }
    }

    override fun toString(): String {
        return "VivoStore Purchase Info: $originalJson"
    }

}
