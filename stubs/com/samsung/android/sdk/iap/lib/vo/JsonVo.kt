// Stand-in for the Samsung in-app purchase library (not served by any registry): the store's JSON
// records of products, purchases and consumptions, read by their m-prefixed keys.
package com.samsung.android.sdk.iap.lib.vo

import org.json.JSONObject

open class JsonVo(val jsonString: String?) {
    private val json = runCatching { JSONObject(jsonString ?: "{}") }.getOrDefault(JSONObject())
    val itemId: String get() = json.optString("mItemId")
    val type: String get() = json.optString("mType")
    fun dump() = jsonString ?: ""
    protected fun str(key: String): String = json.optString(key)
}

class ProductVo(jsonString: String?) : JsonVo(jsonString)

class PurchaseVo(jsonString: String?) : JsonVo(jsonString) {
    val purchaseId: String get() = str("mPurchaseId")
}

class OwnedProductVo(jsonString: String?) : JsonVo(jsonString) {
    val purchaseId: String get() = str("mPurchaseId")
}

class ConsumeVo(jsonString: String?) : JsonVo(jsonString) {
    val statusCode: Int get() = str("mStatusCode").toIntOrNull() ?: -1
}
