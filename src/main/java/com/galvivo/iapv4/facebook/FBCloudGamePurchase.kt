/*
 * Parses one purchase JSON object from the library into public mutable fields, and keeps the
 * source object in item. Because item is the only constructor property, the data-class equals,
 * hashCode, toString and copy consider item alone and ignore the fields. copy runs init again on
 * item, so any value assigned to a field afterwards is lost.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

data class FBCloudGamePurchase(val item: JSONObject) {

    var productID: String = ""
    /**
     * This token is what FBCloudGameHelper.consumePurchase sends to the library.
     */
    var purchaseToken: String = ""              // consume
    var paymentActionType: String = ""
    var paymentID: String = ""
    var purchasePrice: JSONObject? = null
    var purchaseTime: Long = 0
    var signedRequest: String = ""
    var developerPayload: String = ""
    var purchasePlatform: String = ""
    var isConsumed: Boolean = false

    init {
        try {
            isConsumed = item.optBoolean("isConsumed", false)
            paymentActionType = item.optString("paymentActionType")
            paymentID = item.optString("paymentID")
            productID = item.optString("productID")
            // purchasePrice stays null when the key is missing or does not hold an object.
            purchasePrice = item.optJSONObject("purchasePrice")
            // A missing or non-numeric purchaseTime becomes 0.
            purchaseTime = item.optLong("purchaseTime")
            purchaseToken = item.optString("purchaseToken")
            signedRequest = item.optString("signedRequest")
            developerPayload = item.optString("developerPayload")
            purchasePlatform = item.optString("purchasePlatform")
        } catch (e: Exception) {
            LoggerImpl.w("Failed JSON Parsing(JSONObject to Object) in FBCloudGameProduct. e: ${e.message}")
        }
    }

    fun getJsonString(): String {
        // This serializes the original item, so values later assigned to the fields do not appear
        // in the string.
        return item.toString()
    }
}
