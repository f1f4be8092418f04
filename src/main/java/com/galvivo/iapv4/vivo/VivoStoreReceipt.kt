/*
 * Builds an IAPV4 receipt of type VIVO_APPSTORE from a parsed VivoStorePurchaseInfo, copying its
 * fields once at construction. From those copies it derives the receipt JSON string, the unique ID
 * and a purchase log. It extends the base class's toJSON and toString with the same fields.
 * isRestore defaults to true unless the caller passes false.
 */
package com.galvivo.iapv4.vivo

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import org.json.JSONObject

class VivoStoreReceipt constructor(
    product: IAPV4.IAPV4Product,
    vivoStorePurchaseInfo: VivoStorePurchaseInfo,
    iapPayload: String?,
    override val isRestore: Boolean = true,
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.VIVO_APPSTORE, product, 1) {
    /**
     * Unlike the purchase fields below, the payload stays mutable after construction.
     */
    override var iapPayload: String? = iapPayload
    val transNo: String
    val uid: String
    val vid: String
    val productId: String
    val cpOrderNumber: String
    val productPrice: String
    val isReOrder: Boolean

    override var bypassInfo: String
        protected set
    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject

    init {
        transNo = vivoStorePurchaseInfo.transNo
        uid = vivoStorePurchaseInfo.uid
        vid = vivoStorePurchaseInfo.vid
        productId = vivoStorePurchaseInfo.productId
        cpOrderNumber = vivoStorePurchaseInfo.cpOrderNumber
        productPrice = vivoStorePurchaseInfo.productPrice
        isReOrder = vivoStorePurchaseInfo.isReOrder

        // Any exception while building the receipt JSON gives an empty string, so construction
        // does not fail.
        hiveiapReceipt = try {
            JSONObject().apply {
                put(HiveKeys.KEY_transNo, transNo)
                put(HiveKeys.KEY_uid, uid)
                put(HiveKeys.KEY_vid, vid)
                put(HiveKeys.KEY_productId, productId)
                put(HiveKeys.KEY_cpOrderNumber, cpOrderNumber)
                put(HiveKeys.KEY_productPrice, productPrice)
                put(HiveKeys.KEY_is_reorder, isReOrder)
            }.toString()
        } catch (t: Throwable) {
            ""
        }

        // The transaction number serves as the unique ID. If the purchase JSON had no transNo,
        // this ID is an empty string.
        uniqueId = transNo

        // The purchase log carries only vid, and it falls back to an empty object if building it
        // throws.
        purchaseLog = try {
            JSONObject().apply {
                put(HiveKeys.KEY_purchase_vid, vid)
            }
        } catch (t: Throwable) {
            JSONObject()
        }

        // Assigned last, after every other field above has its value.
        bypassInfo = setBypassInfo()
    }

    /**
     * Adds the same seven keys as hiveiapReceipt onto the base JSON. A key the base already wrote
     * is overwritten by put.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_transNo, transNo)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productId, productId)
            put(HiveKeys.KEY_cpOrderNumber, cpOrderNumber)
            put(HiveKeys.KEY_productPrice, productPrice)
            put(HiveKeys.KEY_is_reorder, isReOrder)
        }
    }

    /**
     * Appends one indented line per purchase field after the base text, then a final newline.
     */
    override fun toString(): String {
        return StringBuilder(super.toString()).apply {
            append("\n    transNo: $transNo")
            append("\n    uid: $uid")
            append("\n    vid: $vid")
            append("\n    productId: $productId")
            append("\n    cpOrderNumber: $cpOrderNumber")
            append("\n    productPrice: $productPrice")
            append("\n    is_reorder: $isReOrder")
            append("\n")
        }.toString()
    }
}
