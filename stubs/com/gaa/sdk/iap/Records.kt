// Stand-in for the ONE store in-app purchase SDK (vendor repository only): product and purchase
// records, read from the store's JSON, and the request parameters.
package com.gaa.sdk.iap

import org.json.JSONObject

class ProductDetail(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val productId: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val price: String get() = json.optString("price")
    val priceAmountMicros: String get() = json.optString("priceAmountMicros")
    val priceCurrencyCode: String get() = json.optString("priceCurrencyCode")
}

class PurchaseData(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val productId: String get() = json.optString("productId")
    val orderId: String get() = json.optString("orderId")
    val packageName: String get() = json.optString("packageName")
    val purchaseToken: String get() = json.optString("purchaseToken")
    val billingKey: String get() = json.optString("billingKey")
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseState: Int get() = json.optInt("purchaseState")
    val recurringState: Int get() = json.optInt("recurringState")
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledgeState")
}

/**
 * Every builder in this file ignores the values it is given, and build() returns an empty object.
 * The SDK's params carry these values into the request. The PurchaseClient stub never reads them
 * either way.
 */
class ProductDetailsParams private constructor() {
    class Builder {
        fun setProductIdList(list: List<String>) = this
        fun setProductType(type: String) = this
        fun build() = ProductDetailsParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor() {
    class Builder {
        fun setPurchaseData(data: PurchaseData) = this
        fun build() = ConsumeParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgeParams private constructor() {
    class Builder {
        fun setPurchaseData(data: PurchaseData) = this
        fun build() = AcknowledgeParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class PurchaseFlowParams private constructor() {
    class Builder {
        fun setProductId(id: String) = this
        fun setProductType(type: String) = this
        fun setProductName(name: String) = this
        fun setDeveloperPayload(payload: String) = this
        fun setGameUserId(id: String) = this
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = this
        fun build() = PurchaseFlowParams()
    }

    class SubscriptionUpdateParams private constructor() {
        class Builder {
            fun setOldPurchaseToken(token: String) = this
            fun setProrationMode(mode: Int) = this
            fun build() = SubscriptionUpdateParams()
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}
