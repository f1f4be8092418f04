/*
 * Adapts an Amazon receipt and its user data into the shared IAPV4 receipt type for the Amazon
 * store. The property initializers copy seven values from the Amazon objects, and init then builds
 * two JSON forms of the same seven keys from them: a string for hiveiapReceipt and an object for
 * purchaseLog. toJSON and toString add those same fields to whatever the parent class produces.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4

import org.json.JSONObject

/**
 * isRestore defaults to true and iapPayload to null, so callers building a receipt for a fresh
 * purchase must pass these explicitly.
 */
class AmazonReceipt(product: IAPV4.IAPV4Product, userData : UserData, receipt: Receipt, override var iapPayload: String? = null, override val isRestore: Boolean = true) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.AMAZON_APPSTORE, product, 2) {
    /**
     * These copies are nullable because the Amazon fields they come from may be missing; a null
     * date or product type stays null instead of becoming text.
     */
    var receiptId : String? = receipt.receiptId

    var marketPlace : String? = userData.marketplace

    var sku : String? = receipt.sku

    var productType : String? = receipt.productType?.name

    var purchaseDate : String? = receipt.purchaseDate?.toString()

    var cancelDate : String? = receipt.cancelDate?.toString()

    var userId : String? = userData.userId

    override val hiveiapReceipt: String

    override val uniqueId: String

    override var bypassInfo: String = ""

    override val purchaseLog: JSONObject

    init {
        // Property initializers run before init, so userId and the other copied fields are already
        // set here; if JSON building throws, the receipt string becomes empty instead of the
        // constructor failing.
        hiveiapReceipt = try {
            val obj = JSONObject()
            obj.put(HiveKeys.KEY_userId, userId)
            obj.put(HiveKeys.KEY_marketPlace, marketPlace)
            obj.put(HiveKeys.KEY_receiptId, receiptId)
            obj.put(HiveKeys.KEY_sku, sku)
            obj.put(HiveKeys.KEY_productType, productType)
            obj.put(HiveKeys.KEY_purchaseDate, purchaseDate)
            obj.put(HiveKeys.KEY_cancelDate, cancelDate)

            obj.toString()
        } catch (t: Throwable) {
            ""
        }

        // This reads receipt.receiptId directly, not the mutable receiptId property, so later
        // changes to that property do not alter uniqueId.
        uniqueId = receipt.receiptId

        // This has the same keys as hiveiapReceipt but is kept as a JSONObject; on failure it
        // falls back to an empty object.
        purchaseLog = try {
            val obj = JSONObject()

            obj.put(HiveKeys.KEY_userId, userId)
            obj.put(HiveKeys.KEY_marketPlace, marketPlace)
            obj.put(HiveKeys.KEY_receiptId, receiptId)
            obj.put(HiveKeys.KEY_sku, sku)
            obj.put(HiveKeys.KEY_productType, productType)
            obj.put(HiveKeys.KEY_purchaseDate, purchaseDate)
            obj.put(HiveKeys.KEY_cancelDate, cancelDate)

            obj
        } catch (t: Throwable) {
            JSONObject()
        }

        // This is called last in init, after hiveiapReceipt, uniqueId and purchaseLog are
        // assigned.
        bypassInfo = setBypassInfo()
    }

    /**
     * The parent's JSON is extended in place, so any parent key with the same name is overwritten
     * by these receipt values.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_userId, userId)
            put(HiveKeys.KEY_marketPlace, marketPlace)
            put(HiveKeys.KEY_receiptId, receiptId)
            put(HiveKeys.KEY_sku, sku)
            put(HiveKeys.KEY_productType, productType)
            put(HiveKeys.KEY_purchaseDate, purchaseDate)
            put(HiveKeys.KEY_cancelDate, cancelDate)
        }
    }

    override fun toString(): String {
        val strBuilder = StringBuilder(super.toString())
            .append("\n    userId: $userId")
            .append("\n    marketPlace: $marketPlace")
            .append("\n")
            .append("\n    receiptId: $receiptId")
            .append("\n")
            .append("\n    sku: $sku")
            .append("\n    productType: $productType")
            .append("\n    purchaseDate: $purchaseDate")
            .append("\n    cancelDate: $cancelDate")
            .append("\n")
        return strBuilder.toString()
    }
}
