/*
 * Turns a purchase JSON string into string properties while keeping the raw text, which toString
 * shows. Construction throws JSONException on null or blank input, and the JSONObject constructor
 * throws on malformed text. Keys that are absent become empty strings. For uid and vid, the
 * literal text "null" is also turned into an empty string.
 */
package com.galvivo.iapv4.xiaomi

import org.json.JSONException
import org.json.JSONObject

class XiaomiStorePurchaseInfo(jsonPurchaseInfo: String?) {
    var originalJson = ""
        internal set
    var cpOrderId = ""
        internal set
    var uid = ""
        internal set
    var vid = ""
        internal set
    var productCode = ""
        internal set
    var xiaomiUid = ""
        internal set

    init
    {
        // Blank covers both empty and whitespace-only text. Either case fails before any property
        // is assigned.
        if(jsonPurchaseInfo == null || jsonPurchaseInfo.isBlank())
        {
            throw JSONException("jsonPurchaseInfo is null")
        }

        originalJson = jsonPurchaseInfo
        JSONObject(originalJson).run {
            // optString returns an empty string for a missing key, so absent fields stay empty
            // instead of failing.
            cpOrderId = optString("cpOrderId")
            uid = optString("uid")
            vid = optString("vid")

            // null일 경우 blank로 변경
            if(uid.isBlank() || uid == "null")
            {
                uid = ""
            }

            // null일 경우 blank로 변경
            if(vid.isBlank() || vid == "null")
            {
                vid = ""
            }

            productCode = optString("productCode")
            xiaomiUid = optString("xiaomiUid")
        }

    }

    override fun toString(): String {
        return "XiaomiStore Purchase Info: $originalJson"
    }
}
