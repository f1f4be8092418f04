/*
 * Wraps a store SDK PurchaseData as an IAPV4 receipt of type ONESTORE. The constructor copies the
 * purchase's fields into properties, serializes purchase data, signature and store code into
 * hiveiapReceipt, and uses the order id as uniqueId. bypassInfo is derived last, after those
 * values exist. toJSON and toString add the copied fields to what the base receipt produces.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.PurchaseData
import com.galvivo.core.HiveKeys.KEY_acknowledgeState
import com.galvivo.core.HiveKeys.KEY_billingKey
import com.galvivo.core.HiveKeys.KEY_orderId
import com.galvivo.core.HiveKeys.KEY_packageName
import com.galvivo.core.HiveKeys.KEY_productId
import com.galvivo.core.HiveKeys.KEY_purchaseData
import com.galvivo.core.HiveKeys.KEY_purchaseState
import com.galvivo.core.HiveKeys.KEY_purchaseTime
import com.galvivo.core.HiveKeys.KEY_purchaseToken
import com.galvivo.core.HiveKeys.KEY_purchase_data
import com.galvivo.core.HiveKeys.KEY_recurringState
import com.galvivo.core.HiveKeys.KEY_signature
import com.galvivo.core.HiveKeys.KEY_storeCode
import com.galvivo.core.HiveKeys.KEY_store_code
import com.galvivo.core.put
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class OneStoreReceipt(
    product: IAPV4Product,
    val purchase: PurchaseData,
    val storeCode: String?,
    iapPayload: String? = null,
    isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(IAPV4Type.ONESTORE, product, 7) {
    /**
     * Keeps the payload given at construction; only this class or a subclass can replace it later.
     */
    override var iapPayload: String? = iapPayload
        protected set
    /**
     * Has no initializer, so Kotlin requires the init block below to assign it.
     */
    override var bypassInfo: String
        protected set
    override val isRestore: Boolean = isRestore
    val purchaseData = purchase.originalJson
    val signature = purchase.signature
    /**
     * Declared non-null, so a null order id from the SDK makes construction throw
     * NullPointerException.
     */
    val orderId: String = purchase.orderId
    val packageName = purchase.packageName
    val productId = purchase.productId
    val purchaseTime = purchase.purchaseTime
    /**
     * Stored as 1 when acknowledged and 0 otherwise, so the JSON and text show a number rather
     * than a boolean.
     */
    val acknowledgeState: Int = if (purchase.isAcknowledged) 1 else 0
    val purchaseToken = purchase.purchaseToken
    val billingKey = purchase.billingKey
    val purchaseState = purchase.purchaseState
    val recurringState = purchase.recurringState

    /**
     * Compact JSON of purchase data, signature and store code; if building it throws, the string
     * is empty.
     */
    override val hiveiapReceipt = runCatching {
        val hiveiapReceipt = JSONObject()
        hiveiapReceipt.put(KEY_purchase_data, purchaseData)
        hiveiapReceipt.put(KEY_signature, signature)
        hiveiapReceipt.put(KEY_store_code, storeCode)
        hiveiapReceipt.toString()
    }.getOrDefault("")
    /**
     * The order id serves as the receipt's identity.
     */
    override val uniqueId: String = orderId
    /**
     * Both branches yield an empty JSONObject, so this receipt carries no purchase-log fields.
     */
    override val purchaseLog: JSONObject = runCatching { JSONObject() }.getOrDefault(JSONObject())

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * every property above is set; placed earlier, setBypassInfo would run before hiveiapReceipt
     * and uniqueId exist.
     */
    init {
        this.bypassInfo = setBypassInfo()
    }

    /**
     * Starts from the base receipt's JSON and adds every copied purchase field under its own key.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(KEY_purchaseData, purchaseData)
            put(KEY_signature, signature)
            put(KEY_storeCode, storeCode)
            put(KEY_orderId, orderId)
            put(KEY_packageName, packageName)
            put(KEY_productId, productId)
            put(KEY_purchaseTime, purchaseTime)
            put(KEY_acknowledgeState, acknowledgeState)
            put(KEY_purchaseToken, purchaseToken)
            put(KEY_billingKey, billingKey)
            put(KEY_purchaseState, purchaseState)
            put(KEY_recurringState, recurringState)
        }
    }

    override fun toString(): String {
        return buildString {
            append(super.toString()).append("\n")
            append("    purchaseData: $purchaseData").append("\n")
            append("    signature: $signature").append("\n")
            append("    storeCode: $storeCode").append("\n\n")
            append("    orderId: $orderId").append("\n")
            append("    packageName: $packageName").append("\n")
            append("    productId: $productId").append("\n")
            append("    purchaseTime: $purchaseTime").append("\n")
            append("    acknowledgeState: $acknowledgeState").append("\n")
            append("    purchaseToken: $purchaseToken").append("\n")
            append("    billingKey: $billingKey").append("\n")
            append("    purchaseState: $purchaseState").append("\n")
            append("    recurringState: $recurringState").append("\n")
        }
    }
}
