/*
 * Parses a stored Oppo purchase JSON string into order, account and product fields, keeping the
 * raw text in originalJson. Null or blank input throws JSONException, malformed JSON throws from
 * JSONObject, and optString turns missing keys into empty strings.
 */
package com.galvivo.iapv4.oppo

import org.json.JSONException
import org.json.JSONObject

internal class OppoStorePurchaseInfo(jsonPurchaseInfo: String?) {
    lateinit var originalJson: String
        internal set
    lateinit var orderId: String
        internal set
    lateinit var uid: String
        internal set
    lateinit var vid: String
        internal set
    lateinit var productId: String
        internal set
    lateinit var oppoUid: String
        internal set

    init {
        if (jsonPurchaseInfo.isNullOrBlank()) {
            throw JSONException("jsonPurchaseInfo is null")
        }

        originalJson = jsonPurchaseInfo

        val o = JSONObject(originalJson)

        orderId = o.optString("orderId")
        uid = o.optString("uid")
        vid = o.optString("vid")
        productId = o.optString("productId")
        oppoUid = o.optString("oppoUid")
    }

    override fun toString(): String {
        return "OppoStore Purchase Info: $originalJson"
    }
}
